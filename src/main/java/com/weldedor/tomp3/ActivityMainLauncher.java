package com.weldedor.tomp3;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.weldedor.tomp3.mycreations.ActivityAudioList;
import com.weldedor.tomp3.videotrimmer.myslider.ActivityTrimmerNew;

/**
 * The start screen: pick a video to cut segments from, or open the exported audio.
 */
public class ActivityMainLauncher extends Activity {

    static final int REQUEST_VIDEO = 1;

    /**
     * Shown by the audio list when loaded. Only created while the purchase flag is unset.
     */
    public static InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!SharedPrefsFlags.getSettings(this).getPurchaseFlag()) {
            interstitial = new InterstitialAd(this);
            interstitial.loadAd(new AdRequest.Builder().build());
        }
    }

    public void selectVideo(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    public void openCreations(View v) {
        startActivity(new Intent(this, ActivityAudioList.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null) {
            String path = getPath(data.getData());
            if (path != null) {
                Intent intent = new Intent(this, ActivityTrimmerNew.class);
                intent.putExtra("videouripath", path);
                startActivity(intent);
            }
        }
    }

    /**
     * The file path behind a file Uri, or the DATA column of a content Uri's row; null when there
     * is none.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
