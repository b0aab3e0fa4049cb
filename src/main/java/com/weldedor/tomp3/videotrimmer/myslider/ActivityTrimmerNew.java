/*
 * Builds or edits one segment of a video. onCreate probes the file with FFmpegFrameGrabber for its
 * length and for an audio track, then fills the fields either from the list entry being edited or
 * with the file name and the whole range. saveSegment checks that both fields are numbers and that
 * the end comes after the start, then changes or appends the entry in the shared
 * AppFlags.VIDEO_DETAILS_LIST. An edit needs a listIndex that exists in that list.
 */
package com.weldedor.tomp3.videotrimmer.myslider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldedor.tomp3.ActivitySelectedVideoList;
import com.weldedor.tomp3.AppFlags;
import com.weldedor.tomp3.R;
import com.weldedor.tomp3.VideoSegmentsDetails;

import org.bytedeco.javacv.FFmpegFrameGrabber;

import java.io.File;

/**
 * Cuts one segment out of the video at extra "videouripath": start and end in milliseconds and a
 * name. In edit mode (extras "editMode" and "listIndex") it changes that entry of
 * AppFlags.VIDEO_DETAILS_LIST and returns RESULT_OK; otherwise it appends a new entry and shows the
 * segment list.
 */
public class ActivityTrimmerNew extends Activity {

    String videoPath;
    boolean editMode;
    int listIndex;
    long videoLength;
    boolean hasAudio;
    EditText edtName, edtStart, edtEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        videoPath = getIntent().getStringExtra("videouripath");
        editMode = getIntent().getBooleanExtra("editMode", false);
        listIndex = getIntent().getIntExtra("listIndex", 0);
        edtName = (EditText) findViewById(R.id.edtName);
        edtStart = (EditText) findViewById(R.id.edtStart);
        edtEnd = (EditText) findViewById(R.id.edtEnd);

        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(videoPath);
        try {
            grabber.start();
            // FFmpegFrameGrabber reports the length in microseconds; dividing by 1000 gives
            // milliseconds, so a 3 s clip shows as 3000.
            videoLength = grabber.getLengthInTime() / 1000;
            hasAudio = grabber.getAudioChannels() > 0;
            grabber.stop();
            grabber.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.txtLength)).setText("Length: " + videoLength + " ms");

        if (editMode) {
            // listIndex defaults to 0 when the extra is missing; an index outside the list makes
            // get throw.
            VideoSegmentsDetails details = AppFlags.VIDEO_DETAILS_LIST.get(listIndex);
            edtName.setText(details.getSegmentName());
            edtStart.setText(String.valueOf(details.getStartTime()));
            edtEnd.setText(String.valueOf(details.getEndTime()));
            ((Button) findViewById(R.id.btnSave)).setText("Save");
        } else {
            // The default name is the last element of the path, for example "clip.mp4" for a path
            // ending in clip.mp4.
            edtName.setText(new File(videoPath).getName());
            edtStart.setText("0");
            edtEnd.setText(String.valueOf(videoLength));
        }
    }

    public void saveSegment(View v) {
        long start, end;
        try {
            start = Long.parseLong(edtStart.getText().toString());
            end = Long.parseLong(edtEnd.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter start and end in ms", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal values are refused as well, so start 2000 with end 2000 gives the toast and the
        // screen stays open.
        if (end <= start) {
            Toast.makeText(this, "End must be after start", Toast.LENGTH_SHORT).show();
            return;
        }
        String name = edtName.getText().toString();
        // The entry is changed in place, so the list screen shows the new values once it rebuilds
        // its adapter on the result.
        if (editMode) {
            VideoSegmentsDetails details = AppFlags.VIDEO_DETAILS_LIST.get(listIndex);
            details.setSegmentName(name);
            details.setStartTime(start);
            details.setEndTime(end);
            setResult(RESULT_OK);
        } else {
            // The audio flag from the probe is stored with the segment.
            AppFlags.VIDEO_DETAILS_LIST.add(new VideoSegmentsDetails(name, videoPath, start, end, hasAudio));
            startActivity(new Intent(this, ActivitySelectedVideoList.class));
        }
        // Both branches finish here; in edit mode the RESULT_OK set above goes back to the screen
        // that asked for the edit.
        finish();
    }
}
