/*
 * Shows each VideoSegmentsDetails as a list row with a thumbnail, a name, a path and a "start -
 * end | length" time line, and gives each row an edit button and a delete button. getView fills
 * the row and stores the row index in the buttons' tags. The edit click reads that tag to open
 * ActivityTrimmerNew for the segment. The delete click reads it to ask for confirmation through
 * alertForDelete, which removes the entry from AppFlags.VIDEO_DETAILS_LIST and signals the handler
 * of ActivitySelectedVideoList.navigation. getTimeForTrackFormat turns the millisecond times into
 * m:ss text.
 */
package com.weldedor.tomp3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weldedor.tomp3.videotrimmer.myslider.ActivityTrimmerNew;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<VideoSegmentsDetails> {

    /**
     * The same list that is handed to ArrayAdapter; getView reads each row's segment from it by
     * position.
     */
    ArrayList<VideoSegmentsDetails> segments;
    LayoutInflater inflator;
    Context context;

    String[] popUpContents;
    PopupWindow popupWindowCustom;

    public CustomAdapter(Context context, int textViewResourceId, ArrayList<VideoSegmentsDetails> segments) {
        super(context, textViewResourceId, segments);
        this.segments = segments;
        this.context = context;
        inflator = LayoutInflater.from(context);
    }

    /**
     * A recycled row is reused only when it is a LinearLayout, and then its cached ViewHolder
     * comes from its tag. Otherwise a new row is inflated, and its child views are looked up once
     * and cached as the tag.
     */
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View myView = convertView;

        if (convertView != null && convertView instanceof LinearLayout) {
            holder = (ViewHolder) myView.getTag();
        } else {
            myView = inflator.inflate(R.layout.adaptor_videolistitem, parent, false);
            holder = new ViewHolder();
            holder.textViewSegmentName = (TextView) myView.findViewById(R.id.videoName);
            holder.textViewVideoPath = (TextView) myView.findViewById(R.id.videoPath);
            holder.textViewTimes = (TextView) myView.findViewById(R.id.videoDur);
            holder.videoImage = (ImageView) myView.findViewById(R.id.imageView1);
            holder.videoImage.setPadding(5, 5, 5, 5);
            holder.imgEdit = (ImageView) myView.findViewById(R.id.imgEdit);
            holder.imgDelete = (ImageView) myView.findViewById(R.id.imgDelete);
            myView.setTag(holder);
        }

        VideoSegmentsDetails segment = segments.get(pos);

        // The third value is the length, end minus start. For a segment from 65,000 to 125,000 ms
        // the text reads "01:05 - 02:05 | 01:00".
        holder.textViewTimes.setText(getTimeForTrackFormat((int) segment.getStartTime(), true) + " - " + getTimeForTrackFormat((int) segment.getEndTime(), true) + " | " + getTimeForTrackFormat((int) (segment.getEndTime() - segment.getStartTime()), true));
        holder.textViewSegmentName.setText(segment.getSegmentName());
        holder.textViewVideoPath.setText(segment.getVideoPath());

        // Glide loads a frame from the video path into the thumbnail, and shows video_default
        // while loading and on failure.
        Glide.with(context).load(segment.getVideoPath()).placeholder(R.drawable.video_default).error(R.drawable.video_default).into(holder.videoImage);
        // The edit tag packs the path and the row index as "path##index", which the click listener
        // splits back apart.
        holder.imgEdit.setTag(segment.getVideoPath() + "##" + pos);
        // The delete tag is the row index as a string.
        holder.imgDelete.setTag(pos + "");

        buttonEffect(holder.imgEdit);
        buttonEffect(holder.imgDelete);

        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) v.getParent();
                ImageView imgEdit = (ImageView) parent.findViewById(R.id.imgEdit);
                // The path and the index come back from the tag of the row's imgEdit, split on
                // "##".
                String[] st = imgEdit.getTag().toString().split("##");
                String FilePath = st[0];
                int pos = Integer.parseInt(st[1]);
                Intent intent = new Intent(context, ActivityTrimmerNew.class);
                intent.putExtra("videouripath", FilePath);
                intent.putExtra("editMode", true);
                intent.putExtra("listIndex", pos);
                // The result returns to ActivitySelectedVideoList.navigation under request code
                // 2222. The extras carry the video path, edit mode set to true, and the list index
                // of the segment.
                ActivitySelectedVideoList.navigation.startActivityForResult(intent, 2222);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View parent = (View) v.getParent();
                ImageView imgDelete = (ImageView) parent.findViewById(R.id.imgDelete);
                // The index is parsed back from the delete button's tag and passed to the
                // confirmation dialog.
                int index = Integer.parseInt(imgDelete.getTag().toString());
                alertForDelete(index);

            }
        });

        return myView;
    }

    private class ViewHolder {
        TextView textViewSegmentName;
        TextView textViewTimes;
        TextView textViewVideoPath;
        ImageView videoImage;
        ImageView imgEdit;
        ImageView imgDelete;
    }

    /**
     * Tints the view's background with a color filter while a finger is down, and clears it on up,
     * cancel or scroll, so the button shows a pressed state. The view must have a background,
     * because getBackground() is dereferenced. Returning false leaves the event unconsumed, so the
     * click listener still fires.
     */
    private void buttonEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0x4d000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_SCROLL: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Only the OK button changes anything: it removes entry pos from AppFlags.VIDEO_DETAILS_LIST
     * and sends empty message 0 to the handler of ActivitySelectedVideoList.navigation. Cancel
     * only closes the dialog.
     */
    public void alertForDelete(final int pos) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Delete");
        alertDialog.setMessage("Do you want to delete this segment");
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AppFlags.VIDEO_DETAILS_LIST.remove(pos);
                ActivitySelectedVideoList.navigation.handler.sendEmptyMessage(0);
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Converts milliseconds to "m:ss" and drops leftover milliseconds; with the flag set, minutes
     * under 10 get a leading zero. For 605,999 ms, minutes are 10 and seconds are 5, giving
     * "10:05"; for 9,000 ms with the flag, the result is "00:09". Minutes are not capped at 60, so
     * one hour shows as "60:00".
     */
    public static String getTimeForTrackFormat(int timeInMills, boolean display2DigitsInMinsSection) {
        int minutes = timeInMills / (60 * 1000);
        int seconds = (timeInMills - minutes * 60 * 1000) / 1000;
        String time = "";
        if (display2DigitsInMinsSection && minutes < 10) {
            time += "0";
        }
        time += minutes + ":";
        if (seconds < 10) {
            time += "0" + seconds;
        } else {
            time += seconds;
        }
        return time;
    }
}
