package com.weldedor.tomp3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Lists the segments in AppFlags.VIDEO_DETAILS_LIST, in export order.
 */
public class ActivitySelectedVideoList extends Activity {

    /**
     * CustomAdapter reaches the list through this field to start the editor and to refresh.
     */
    public static ActivitySelectedVideoList navigation;

    ListView listView;

    // Message 0 refreshes the list.
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                setListItems();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_list);
        navigation = this;
        listView = (ListView) findViewById(R.id.segmentList);
        setListItems();
    }

    void setListItems() {
        listView.setAdapter(new CustomAdapter(this, R.layout.adaptor_videolistitem, AppFlags.VIDEO_DETAILS_LIST));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2222) {
            setListItems();
        }
    }

    // Back to the start screen, whose "Select Video" adds the next segment.
    public void addSegment(View v) {
        startActivity(new Intent(this, ActivityMainLauncher.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    public void exportAudio(View v) {
        if (AppFlags.VIDEO_DETAILS_LIST.isEmpty()) {
            Toast.makeText(this, "Add a segment first", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, ActivityProgressShow.class));
    }
}
