/*
 * Tests trimming the test clip into segments and managing them on the segment list. trim fills the
 * trimmer's start and end fields and clicks Save; addSegment then builds the list screen from the
 * intent the trimmer started. Each call appends to the static AppFlags.VIDEO_DETAILS_LIST, which
 * setUp empties, so every list screen built later shows all segments added so far. Rows are read
 * only after the main looper is idled, because the list view lays out its children then.
 */
package com.weldedor.tomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldedor.tomp3.videotrimmer.myslider.ActivityTrimmerNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Trim a video into segments, list them, edit and delete them. */
@RunWith(RobolectricTestRunner.class)
public class SegmentsTest {

    /**
     * An absolute path, since the trimmer probes it and the rows show it as the segment's path.
     */
    static final String CLIP = new File("src/test/data/clip.mp4").getAbsolutePath();

    @Before
    public void setUp() {
        AppFlags.VIDEO_DETAILS_LIST.clear();
    }

    static Activity trim(Intent intent, String start, String end) {
        // setup runs onCreate, which probes the clip and fills the default name and range before
        // the fields are overwritten.
        Activity trimmer = Robolectric.buildActivity(ActivityTrimmerNew.class, intent).setup().get();
        ((TextView) trimmer.findViewById(R.id.edtStart)).setText(start);
        ((TextView) trimmer.findViewById(R.id.edtEnd)).setText(end);
        // Clicking Save runs the same number and order checks a user meets.
        trimmer.findViewById(R.id.btnSave).performClick();
        return trimmer;
    }

    /** Adds a segment of the test clip through the trimmer and opens the list it shows. */
    static ActivitySelectedVideoList addSegment(String start, String end) {
        return addSegment(CLIP, start, end);
    }

    static ActivitySelectedVideoList addSegment(String video, String start, String end) {
        // Without editMode the trimmer appends a new segment and starts the list screen.
        Activity trimmer = trim(new Intent().putExtra("videouripath", video), start, end);
        // A fresh list screen per call; all of them read the same static list.
        return Robolectric.buildActivity(ActivitySelectedVideoList.class,
                shadowOf(trimmer).getNextStartedActivity()).setup().get();
    }

    static View row(ActivitySelectedVideoList list, int index) {
        // Idling lets the ListView lay out its rows; getChildAt counts only the rows laid out on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return list.listView.getChildAt(index);
    }

    static String times(View row) {
        // The text reads start, end and length; for 1000 to 2500 ms it is "00:01 - 00:02 | 00:01",
        // as 2500 ms shows as 00:02 and the 1500 ms length as 00:01.
        return ((TextView) row.findViewById(R.id.videoDur)).getText().toString();
    }

    @Test
    public void trimAddsSegmentToList() {
        Activity trimmer = Robolectric.buildActivity(ActivityTrimmerNew.class,
                new Intent().putExtra("videouripath", CLIP)).setup().get();
        // The test clip lasts 3000 ms, which also becomes the default end.
        assertEquals("Length: 3000 ms", ((TextView) trimmer.findViewById(R.id.txtLength)).getText().toString());
        assertEquals("3000", ((TextView) trimmer.findViewById(R.id.edtEnd)).getText().toString());

        ActivitySelectedVideoList list = addSegment("1000", "2500");
        VideoSegmentsDetails segment = AppFlags.VIDEO_DETAILS_LIST.get(0);
        assertEquals("clip.mp4", segment.getSegmentName());
        // The clip has an audio track, so the probe set the audio flag.
        assertTrue(segment.getAudioFlag());
        View row = row(list, 0);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.videoName)).getText().toString());
        assertEquals(CLIP, ((TextView) row.findViewById(R.id.videoPath)).getText().toString());
        assertEquals("00:01 - 00:02 | 00:01", times(row));

        // Adding another segment leads back to the start screen, where a video is picked again.
        list.addSegment(null);
        assertEquals(ActivityMainLauncher.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endNotAfterStartIsRefused() {
        // Equal start and end are refused: a toast, no new segment and the trimmer stays open.
        Activity trimmer = trim(new Intent().putExtra("videouripath", CLIP), "2000", "2000");
        assertEquals("End must be after start", ShadowToast.getTextOfLatestToast());
        assertTrue(AppFlags.VIDEO_DETAILS_LIST.isEmpty());
        assertFalse(trimmer.isFinishing());
    }

    @Test
    public void editChangesTheRow() {
        addSegment("0", "1000");
        ActivitySelectedVideoList list = addSegment("1000", "2000");
        // Editing the second row starts the trimmer for a result with listIndex 1.
        row(list, 1).findViewById(R.id.imgEdit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(1, edit.getIntExtra("listIndex", -1));

        // The edit intent carries editMode, so 500 to 2900 replaces entry 1; it shows as "00:00 -
        // 00:02 | 00:02" for a 2400 ms length.
        Activity trimmer = trim(edit, "500", "2900");
        assertEquals(Activity.RESULT_OK, shadowOf(trimmer).getResultCode());
        // Delivering the result with the recorded request makes the list rebuild its adapter from
        // the changed entry.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("00:00 - 00:02 | 00:02", times(row(list, 1)));
        assertEquals("00:00 - 00:01 | 00:01", times(row(list, 0)));
        // Still two entries: the edit replaced one instead of appending.
        assertEquals(2, AppFlags.VIDEO_DETAILS_LIST.size());
    }

    @Test
    public void deleteRemovesTheRow() {
        addSegment("0", "1000");
        ActivitySelectedVideoList list = addSegment("1000", "2000");
        // Delete asks for confirmation; only the positive button removes the segment.
        row(list, 0).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.listView.getCount());
        // The remaining row is the second segment, 1000 to 2000 ms, now at index 0.
        assertEquals("00:01 - 00:02 | 00:01", times(row(list, 0)));
    }
}
