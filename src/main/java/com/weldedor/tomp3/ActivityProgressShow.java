/*
 * Starts the audio export and shows its progress, with all coordination going through the static
 * fields of AppFlags. onCreate sets the running flag and zeroes the progress before starting
 * ServiceAudioProcessing, so a second progress screen opened while that flag is set starts no
 * second export. The update runnable then reposts itself on the main thread until the progress is
 * at least 100 and the running flag is cleared. cancelExport only raises a shared flag; the screen
 * itself stops nothing.
 */
package com.weldedor.tomp3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldedor.tomp3.mycreations.ActivityAudioList;

/**
 * Starts the export, unless one is running or the screen was opened from the export's notification
 * (notificationFlag 1), and shows its progress until it ends.
 */
public class ActivityProgressShow extends Activity {

    ProgressBar progressBar;
    TextView txtProgress;
    Handler handler = new Handler();

    // Reads AppFlags.progressVal again every 300 ms; once the export has ended, opens My creations.
    Runnable update = new Runnable() {
        @Override
        public void run() {
            progressBar.setProgress(AppFlags.progressVal);
            txtProgress.setText(AppFlags.progressVal + "%");
            // Both conditions are needed: a progress of 100 while the running flag is still set
            // keeps the screen polling instead of opening the list early.
            if (AppFlags.progressVal >= 100 && !AppFlags.isVideoConversionProgress) {
                startActivity(new Intent(ActivityProgressShow.this, ActivityAudioList.class));
                finish();
            } else {
                handler.postDelayed(this, 300);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        txtProgress = (TextView) findViewById(R.id.txtProgress);
        // Setting the flag here, before the service starts, means that a screen created right
        // after this one already sees an export as running.
        if (getIntent().getIntExtra("notificationFlag", 0) != 1 && !AppFlags.isVideoConversionProgress) {
            AppFlags.isVideoConversionProgress = true;
            AppFlags.progressVal = 0;
            startService(new Intent(this, ServiceAudioProcessing.class));
        }
        // A single post starts the polling loop, so the first reading happens on the next pass of
        // the main looper rather than inside onCreate.
        handler.post(update);
    }

    public void cancelExport(View v) {
        AppFlags.isVideoDeleteConversionProgress = true;
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback stops the 300 ms loop from updating the views, or starting
        // the list, after this screen is destroyed.
        handler.removeCallbacks(update);
        super.onDestroy();
    }
}
