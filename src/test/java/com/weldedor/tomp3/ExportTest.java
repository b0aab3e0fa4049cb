/*
 * End-to-end export tests: segments are added through the trimmer, Export is pressed on the list,
 * the progress screen is built from the intent the list started, and ServiceAudioProcessing is run
 * by Robolectric until it stops itself. Since screens and service talk only through static
 * AppFlags fields, setUp resets the list, the progress and both flags, or a leftover running flag
 * would keep the next progress screen from starting a service. The tests check the output file's
 * folder, name and audio length, cancelling, the no-audio toast, refusal of an empty list, a
 * single start and reopening from the notification.
 */
package com.weldedor.tomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weldedor.tomp3.mycreations.ActivityAudioList;
import com.weldedor.tomp3.mycreations.UtilFunctions;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.MediaProvider;

/** Export the segments' audio, cancel it, follow its notification. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Before
    public void setUp() {
        MediaProvider.register();
        // The segment list is static and would otherwise keep the previous test's segments.
        AppFlags.VIDEO_DETAILS_LIST.clear();
        AppFlags.progressVal = 0;
        AppFlags.isVideoConversionProgress = false;
        AppFlags.isVideoDeleteConversionProgress = false;
    }

    /** Two segments of the test clip, 1000 and 1500 ms long; returns the progress screen opened by Export. */
    static ActivityProgressShow exportFromList() {
        // Segments 500 to 1500 and 1000 to 2500 last 1000 and 1500 ms, so the joined audio should
        // last 2500 ms.
        SegmentsTest.addSegment("500", "1500");
        return export(SegmentsTest.addSegment("1000", "2500"));
    }

    /** Presses Export on the segment list; returns the progress screen that it opens. */
    static ActivityProgressShow export(ActivitySelectedVideoList list) {
        list.exportAudio(null);
        // Building from the recorded intent gives the progress screen the same extras the list
        // sent.
        return Robolectric.buildActivity(ActivityProgressShow.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Runs the service as Android does: onStartCommand, then its worker thread until the export ends. */
    static ServiceController<ServiceAudioProcessing> runService(Intent intent) throws InterruptedException {
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start from the system
        // would.
        ServiceController<ServiceAudioProcessing> service =
                Robolectric.buildService(ServiceAudioProcessing.class, intent).create().startCommand(0, 1);
        // Polls at most 60000 times with a 1 ms sleep, so at least about a minute, and checks on
        // every pass that the progress never goes past 100.
        for (int i = 0; i < 60000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            assertTrue("progress " + AppFlags.progressVal, AppFlags.progressVal <= 100);
            Thread.sleep(1);
        }
        // Fails when the service has not stopped itself within the polling time.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    static long audioMillis(String path) {
        // Returns 0 both for a file without audio and for one that cannot be opened, so callers
        // compare lengths without catching anything.
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(path)) {
            grabber.start();
            return grabber.getAudioChannels() > 0 ? grabber.getLengthInTime() / 1000 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void exportJoinsSegmentsAudioAndOpensMyCreations() throws Exception {
        ActivityProgressShow progress = exportFromList();
        ServiceController<ServiceAudioProcessing> service = runService(shadowOf(progress).getNextStartedService());
        assertFalse(AppFlags.isVideoConversionProgress);
        File out = new File(AppFlags.strAudioPath);
        assertEquals("CE_VideoToAudio", out.getParentFile().getName());
        assertTrue(out.getName().matches("CE_Audio_\\d+\\.mp3"));
        // Allows 150 ms either way around the expected 2500 ms.
        assertEquals(2500, audioMillis(out.getPath()), 150);

        // Destroying the service is what shows the "Done!" toast checked next.
        service.destroy();
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper by 300 ms lets the polling runnable read the final progress,
        // show 100% and finish the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.txtProgress)).getText().toString());
        assertTrue(progress.isFinishing());
        // Creating the audio list from the intent the progress screen started fills SONGS_LIST,
        // whose first item must be the new file.
        Robolectric.buildActivity(ActivityAudioList.class, shadowOf(progress).getNextStartedActivity()).setup();
        assertEquals(out.getPath(), UtilFunctions.SONGS_LIST.get(0).getPath());
    }

    @Test
    public void cancelStopsTheExport() throws Exception {
        ActivityProgressShow progress = exportFromList();
        // The cancel flag is raised before the service runs, so the export stops early and its
        // audio comes out shorter than 2000 ms.
        progress.cancelExport(null);
        runService(shadowOf(progress).getNextStartedService());
        assertTrue(audioMillis(AppFlags.strAudioPath) < 2500 - 500);
        assertFalse(AppFlags.isVideoConversionProgress);
        // The finished run leaves both the running flag and the cancel flag cleared.
        assertFalse(AppFlags.isVideoDeleteConversionProgress);
    }

    @Test
    public void exportOfVideoWithoutAudioSaysSo() throws Exception {
        ActivityProgressShow progress = export(SegmentsTest.addSegment(
                new File("src/test/data/noaudio.mp4").getAbsolutePath(), "0", "2000"));
        runService(shadowOf(progress).getNextStartedService()).destroy();
        assertEquals("Video have no audio.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportRefusesEmptyList() {
        ActivitySelectedVideoList list = Robolectric.setupActivity(ActivitySelectedVideoList.class);
        list.exportAudio(null);
        assertEquals("Add a segment first", ShadowToast.getTextOfLatestToast());
        // Null means the list started no activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void progressScreenStartsOneExport() {
        ActivityProgressShow progress = exportFromList();
        assertEquals(ServiceAudioProcessing.class.getName(),
                shadowOf(progress).getNextStartedService().getComponent().getClassName());
        assertTrue(AppFlags.isVideoConversionProgress);
        // The service never ran, so the running flag is still set and a second screen without
        // extras starts nothing.
        ActivityProgressShow again = Robolectric.buildActivity(ActivityProgressShow.class).setup().get();
        assertNull(shadowOf(again).getNextStartedService());
    }

    @Test
    public void notificationOpensProgressWithoutNewExport() throws Exception {
        ServiceController<ServiceAudioProcessing> service = runService(shadowOf(exportFromList()).getNextStartedService());
        // The foreground notification's content intent is the one a tap on the notification would
        // send.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1, opened.getIntExtra("notificationFlag", 0));

        // After a full run the progress is 100 and the running flag is cleared, so the screen
        // shows 100% on its first update without starting a service.
        ActivityProgressShow progress = Robolectric.buildActivity(ActivityProgressShow.class, opened).setup().get();
        assertNull(shadowOf(progress).getNextStartedService());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.txtProgress)).getText().toString());
    }
}
