/*
 * Tests the My creations screen against the stub media provider: the list order and row texts, the
 * empty view and finish buttons, playing, deleting, sharing, and setting the default and a contact
 * ringtone. export copies the test clip into CE_VideoToAudio on external storage and scans it,
 * which gives the media row that listOfSongs looks for. Rows are read from the static
 * ActivityAudioList.mediaListView after idling the main looper, and answer handles the dialogs the
 * row buttons open. resolver is the application's resolver, so rows, settings and updates written
 * by the screen can be checked directly.
 */
package com.weldedor.tomp3.mycreations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.weldedor.tomp3.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.MediaProvider;

/** My creations: list, play, delete, share, ringtones, ads. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {

    /**
     * The application's resolver, shared with the screen, so its inserts and updates can be seen
     * here.
     */
    ContentResolver resolver;

    @Before
    public void setUp() {
        // Registered before each test so the scans and the screen's queries reach the stub
        // provider.
        MediaProvider.register();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** An exported file (the test clip) under CE_VideoToAudio, scanned as the export service does. */
    File export(String name) throws Exception {
        // The path contains /CE_VideoToAudio/, so it matches the pattern that listOfSongs filters
        // on.
        File file = new File(Environment.getExternalStorageDirectory(), "CE_VideoToAudio/" + name);
        file.getParentFile().mkdirs();
        // Files.copy throws when the target already exists, so each name is exported at most once
        // per test.
        Files.copy(new File("src/test/data/clip.mp4").toPath(), file.toPath());
        // The scan adds the media row that the list needs; without it the file would not be
        // listed.
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{file.getPath()}, null, null);
        return file;
    }

    static View row(ActivityAudioList activity, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        // mediaListView is static, so this reads the list of the most recently created screen.
        return ActivityAudioList.mediaListView.getChildAt(index);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a row button and answers the dialog that it opens: OK, or the item at index. */
    static void answer(View button, int index) {
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A negative index stands for pressing OK; any other value clicks that item of a list
        // dialog.
        if (index < 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            shadowOf(dialog).clickOnItem(index);
        }
    }

    @Test
    public void listShowsExportedAudioNewestFirst() throws Exception {
        export("CE_Audio_1.mp3");
        // Both exports may get the same DATE_ADDED second; the _ID tie-break still puts CE_Audio_2
        // first.
        export("CE_Audio_2.mp3");
        ActivityAudioList activity = Robolectric.setupActivity(ActivityAudioList.class);
        View row = row(activity, 0);
        assertEquals("CE_Audio_2.mp3", text(row, R.id.videoName));
        // The duration shows in the videoSize view and the file size in videoDur: 3000 ms gives
        // "0:03", and the size gives "16.8 KB".
        assertEquals("0:03", text(row, R.id.videoSize));
        assertEquals("16.8 KB", text(row, R.id.videoDur));
        assertEquals("CE_Audio_1.mp3", text(row(activity, 1), R.id.videoName));
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
    }

    @Test
    public void emptyViewAndFinishButtons() {
        ActivityAudioList activity = Robolectric.setupActivity(ActivityAudioList.class);
        // With no exported files the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        activity.findViewById(R.id.btnfinish2).performClick();
        assertTrue(activity.isFinishing());
        // A new screen is needed for the second button, because the first screen is already
        // finishing.
        activity = Robolectric.setupActivity(ActivityAudioList.class);
        activity.findViewById(R.id.btnfinish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playOpensAudioViewer() throws Exception {
        File file = export("CE_Audio_1.mp3");
        ActivityAudioList activity = Robolectric.setupActivity(ActivityAudioList.class);
        row(activity, 0).findViewById(R.id.imgPlay).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // Play sends a file Uri built from the row's path, with an audio type.
        assertEquals(Uri.fromFile(file), play.getData());
    }

    @Test
    public void deleteRemovesFileRowAndListEntry() throws Exception {
        File file = export("CE_Audio_1.mp3");
        ActivityAudioList activity = Robolectric.setupActivity(ActivityAudioList.class);
        answer(row(activity, 0).findViewById(R.id.imgDelete), -1);
        // The delete completes asynchronously, so the test polls up to 100 times, 50 ms apart,
        // idling the main looper until the list is empty.
        for (int i = 0; i < 100 && ActivityAudioList.mediaListView.getCount() > 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, ActivityAudioList.mediaListView.getCount());
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        // The media row is gone too, since listOfSongs asks the media store and finds nothing.
        assertTrue(UtilFunctions.listOfSongs(activity).isEmpty());
    }

    /** Clicks the first row's share button; returns the Uri that the send intent carries. */
    static Uri share(ActivityAudioList activity) {
        row(activity, 0).findViewById(R.id.imgshare).performClick();
        // The chooser is only recorded as started once the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent sits inside the chooser under EXTRA_INTENT, and the shared Uri inside
        // that under EXTRA_STREAM.
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void shareSendsMediaStoreUri() throws Exception {
        export("CE_Audio_1.mp3");
        ActivityAudioList activity = Robolectric.setupActivity(ActivityAudioList.class);
        // The scan made the first row in the stub provider, with id 1, so the Uri ends in /1.
        assertEquals(Uri.parse("content://media/external/audio/media/1"), share(activity));
    }

    @Test
    public void shareFileWithoutMediaRowSendsFileUri() throws Exception {
        File file = export("CE_Audio_1.mp3");
        ActivityAudioList activity = Robolectric.setupActivity(ActivityAudioList.class);
        // Removing every media row leaves the file in place, so sharing falls back to the file
        // Uri.
        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        assertEquals(Uri.fromFile(file), share(activity));
    }

    /** The number of media rows for the ringtone copy. */
    int ringtoneRows(File copy) {
        // Counts the media rows whose DATA column equals the ringtone copy's absolute path.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DATA + "=?", new String[]{copy.getAbsolutePath()}, null);
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }

    @Test
    public void setDefaultRingtoneTwiceKeepsOneRow() throws Exception {
        File file = export("CE_Audio_1.mp3");
        ActivityAudioList activity = Robolectric.setupActivity(ActivityAudioList.class);
        // Item 0 of the row's more dialog sets the default ringtone; it is done twice to check
        // that the second time adds no row.
        answer(row(activity, 0).findViewById(R.id.imgMore), 0);
        answer(row(activity, 0).findViewById(R.id.imgMore), 0);
        // The ringtone copy is written under media/ringtone on external storage with a fixed name.
        File copy = new File(Environment.getExternalStorageDirectory(), "media/ringtone/myRingTone.mp3");
        assertEquals(file.length(), copy.length());
        assertEquals(1, ringtoneRows(copy));
        // The RINGTONE setting holds the Uri of the copy's media row, which must be flagged
        // IS_RINGTONE.
        Uri ringtone = Uri.parse(Settings.System.getString(resolver, Settings.System.RINGTONE));
        Cursor cursor = resolver.query(ringtone, new String[]{MediaStore.MediaColumns.DATA, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(copy.getAbsolutePath(), cursor.getString(0));
        assertEquals(1, cursor.getInt(1));
        cursor.close();
        // The expected text matches the toast exactly as the screen spells it.
        assertEquals("Rigntone set!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void defaultRingtoneNotSetWhenFileIsGone() throws Exception {
        File file = export("CE_Audio_1.mp3");
        ActivityAudioList activity = Robolectric.setupActivity(ActivityAudioList.class);
        // The file is deleted after the list was loaded, so its row is still shown while the copy
        // has nothing to copy.
        file.delete();
        answer(row(activity, 0).findViewById(R.id.imgMore), 0);
        assertEquals(0, ringtoneRows(new File(Environment.getExternalStorageDirectory(), "media/ringtone/myRingTone.mp3")));
        // No ringtone row, no setting and a failure toast.
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
        assertEquals("Ringtone not set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setContactRingtone() throws Exception {
        setContactRingtone(false);
    }

    @Test
    public void setContactRingtoneAfterRecreate() throws Exception {
        setContactRingtone(true);
    }

    /** Picks a contact for the first row; with recreate, the list is recreated while the picker is open. */
    void setContactRingtone(boolean recreate) throws Exception {
        File file = export("CE_Audio_1.mp3");
        ActivityController<ActivityAudioList> controller = Robolectric.buildActivity(ActivityAudioList.class).setup();
        // Item 1 of the more dialog opens the contact picker for a result.
        answer(row(controller.get(), 0).findViewById(R.id.imgMore), 1);
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // In the recreate case the screen is rebuilt while the picker is open, so the new instance
        // must still know which file was chosen.
        ActivityAudioList activity = recreate ? controller.recreate().get() : controller.get();
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(contact));
        // The stub resolver records the update on the contact row instead of needing a real
        // contact.
        ShadowContentResolver.UpdateStatement update = shadowOf(resolver).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        // The contact's CUSTOM_RINGTONE is set to the file Uri of the export, not to a media store
        // Uri.
        assertEquals(Uri.fromFile(file).toString(),
                update.getContentValues().getAsString(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));
        assertEquals("Rigntone set!", ShadowToast.getTextOfLatestToast());
    }
}
