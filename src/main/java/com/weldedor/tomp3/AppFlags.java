package com.weldedor.tomp3;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * State shared by the screens and the export service: the segments to export, the export's
 * progress and its running and cancel flags.
 */
public class AppFlags {

    public static ArrayList<VideoSegmentsDetails> VIDEO_DETAILS_LIST = new ArrayList<VideoSegmentsDetails>();
    public static String strVidPath;
    // Path of the file the current or last export writes.
    public static String strAudioPath;
    public static int progressVal = 0;
    public static int vidProcess = 0;
    public static boolean isVideoConversionProgress = false;
    public static boolean isVideoDeleteConversionProgress = false;

    /**
     * A readable size: 500 gives "500 byte", 1572864 gives "1.5 MB".
     */
    public String readableSize(long bytes) {
        String[] units = {"byte", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size = size / 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(size) + " " + units[unit];
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
