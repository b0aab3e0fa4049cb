/*
 * Reads the exported audio files from the media store into MediaItem objects and formats their
 * durations. listOfSongs keeps only rows whose path contains a CE_VideoToAudio folder and orders
 * them newest first; getDuration passes the formatting on to CustomAdapter.
 */
package com.weldedor.tomp3.mycreations;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.weldedor.tomp3.CustomAdapter;

import java.util.ArrayList;

public class UtilFunctions {

    /**
     * A shared list that other screens can read; listOfSongs builds and returns a new list and
     * does not fill this one.
     */
    public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<MediaItem>();

    /**
     * The exported files (those under CE_VideoToAudio) that the media store knows, newest first;
     * empty when the store answers nothing.
     */
    public static ArrayList<MediaItem> listOfSongs(Context context) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        // DATE_ADDED counts whole seconds, so two files added in the same second tie; the _ID
        // tie-break then still puts the later insert first.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{"%/CE_VideoToAudio/%"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC, " + MediaStore.Audio.Media._ID + " DESC");
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(new MediaItem(cursor.getString(0), cursor.getLong(1)));
        }
        cursor.close();
        return list;
    }

    /**
     * Milliseconds as m:ss, for example 65000 gives "1:05".
     */
    public static String getDuration(long timeInMills) {
        return CustomAdapter.getTimeForTrackFormat((int) timeInMills, false);
    }
}
