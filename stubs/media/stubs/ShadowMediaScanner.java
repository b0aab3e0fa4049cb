// Stand-in for the phone's media scanner, which Robolectric lacks: a shadow of
// MediaScannerConnection.scanFile that gives each existing file a fresh row in the media store
// stand-in (size, date, duration read with JavaCV, mime type), removes the row of a file that is
// gone, then calls the callback with the file's row Uri (null when gone).
package stubs;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (int i = 0; i < paths.length; i++) {
            File file = new File(paths[i]);
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{paths[i]});
            Uri uri = null;
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.MediaColumns.TITLE, file.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypes != null ? mimeTypes[i] : "audio/mpeg");
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
                values.put(MediaStore.Audio.Media.DURATION, duration(file));
                uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            if (callback != null) {
                callback.onScanCompleted(paths[i], uri);
            }
        }
    }

    // Milliseconds, or 0 when the file can't be read as media.
    static long duration(File file) {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file)) {
            grabber.start();
            return grabber.getLengthInTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
