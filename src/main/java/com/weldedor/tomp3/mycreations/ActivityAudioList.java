/*
 * Lists audio files in a ListView through CustomAdapterAudio, keeps the song count in
 * SharedPrefsFlags, and shows the empty view when the count is below one. Ads load only when the
 * purchase flag is false. The adapter calls back through the static navigation field:
 * setContactRingtone opens the contact picker with request code 22, and onActivityResult writes
 * the saved FilePath as that contact's custom ringtone. After a delete, the adapter sends a
 * message to handler, which queries the list again and rebuilds the adapter. FilePath is kept
 * across recreation by the instance-state methods.
 */
package com.weldedor.tomp3.mycreations;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.weldedor.tomp3.ActivityMainLauncher;
import com.weldedor.tomp3.AppFlags;
import com.weldedor.tomp3.R;
import com.weldedor.tomp3.SharedPrefsFlags;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ActivityAudioList extends Activity  
{
	Button btnfinish, btnfinish2;

	/**
	 * The adapter and convertDpToPx reach the current activity through this field. It stays null
	 * until the first onCreate runs.
	 */
	public static ActivityAudioList navigation = null;
	public static CustomAdapterAudio customAdapter = null;
	int count = 0;
	public static ListView mediaListView = null;

	/**
	 * Every message reloads the list, whatever its what value, and runs on the thread that created
	 * the activity. The adapter sends message 0 once a deleted file has been scanned.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			UtilFunctions.SONGS_LIST = UtilFunctions.listOfSongs(ActivityAudioList.this);
			setListItems();
		}
	};
	
	
	private SharedPrefsFlags setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mycreations);
		setting=SharedPrefsFlags.getSettings(this);
		navigation = this;
		// The interstitial is shown only if it has already loaded. The banner stays GONE until
		// onAdLoaded and is never requested while offline.
		if(!setting.getPurchaseFlag())
		{
			if (ActivityMainLauncher.interstitial != null) 
			{
				if (ActivityMainLauncher.interstitial.isLoaded()) 
				{
					ActivityMainLauncher.interstitial.show();
				}
			}
			adView = (AdView) findViewById(R.id.ad);
			adView.setVisibility(View.GONE);
			if(AppFlags.isOnline(this))
			{
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				adView.setAdListener(new AdListener(){
					@Override
						public void onAdLoaded() 
					{
						adView.setVisibility(View.VISIBLE);
					}
				});
			}
		}
		btnfinish = (Button) findViewById(R.id.btnfinish);
		buttonEffect(btnfinish);
		btnfinish2 = (Button) findViewById(R.id.btnfinish2);
		buttonEffect(btnfinish2);
		emptyLayout = (LinearLayout) findViewById(R.id.emptyView);
		init();
		// init already adjusts visibility using isShown. This sets it again from count alone, so
		// the empty view's final state depends only on whether the list is empty.
		if (count < 1)
			emptyLayout.setVisibility(View.VISIBLE);
		else
			emptyLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the shared SONGS_LIST before querying again, so rows from an earlier load do not
	 * remain. Any exception during that clear is ignored.
	 */
	private void init() 
	{
		try
		{
			if (UtilFunctions.SONGS_LIST != null && UtilFunctions.SONGS_LIST.size() > 0)
				UtilFunctions.SONGS_LIST.clear();
		}catch(Exception e){}
		mediaListView = null;
		System.gc();
		mediaListView = (ListView) findViewById(R.id.PhoneAudioList);
		mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) 
			{
			}
		});
		// The query uses the application context, while handler uses the activity. Both read the
		// same list of songs.
		UtilFunctions.SONGS_LIST = UtilFunctions.listOfSongs(getApplicationContext());
		count = UtilFunctions.SONGS_LIST.size();
		setting.setAudioCount(count);
		// The view is changed only when its shown state disagrees with count: shown with songs
		// present, or hidden with none.
		if(emptyLayout.isShown() && count>0)
		{
			emptyLayout.setVisibility(View.GONE);
		}
		else if(!emptyLayout.isShown() && count<1)
		{
			emptyLayout.setVisibility(View.VISIBLE);
		}	
		customAdapter = null;
		System.gc();
		customAdapter = new CustomAdapterAudio(ActivityAudioList.this, R.layout.adaptor_videolistitem, UtilFunctions.SONGS_LIST);
		mediaListView.setAdapter(customAdapter);
		mediaListView.setFastScrollEnabled(true);
	}

	String FilePath;

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  
    {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{
		// The result carries the picked contact's Uri in data. That contact's CUSTOM_RINGTONE is
		// set to the file Uri string of FilePath, which setContactRingtone stored before the
		// picker opened.
		case 22:
			if (resultCode == Activity.RESULT_OK) 
			{
				Uri u = data.getData();
				Uri playUri = Uri.fromFile(new File(FilePath));
				ContentValues values = new ContentValues();
				values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, playUri.toString());
				getContentResolver().update(u, values, null, null);
				Toast.makeText(ActivityAudioList.this, "Rigntone set!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Same steps as the end of init, but SONGS_LIST is used as it is, not queried again. handler
	 * queries it just before calling this.
	 */
	public void setListItems() 
	{
		customAdapter = null;
		System.gc();
		customAdapter = new CustomAdapterAudio(ActivityAudioList.this, R.layout.adaptor_videolistitem, UtilFunctions.SONGS_LIST);
		mediaListView.setAdapter(customAdapter);
		mediaListView.setFastScrollEnabled(true);
		count = UtilFunctions.SONGS_LIST.size();
		setting.setAudioCount(count);
		if (emptyLayout.isShown() && count > 0)
			emptyLayout.setVisibility(View.GONE);
		else if (!emptyLayout.isShown() && count < 1)
			emptyLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Adding 0.5f before truncating rounds to the nearest pixel. For example, 3 dp at density 1.5
	 * gives 4.5 + 0.5 = 5.0, which becomes 5.
	 */
	public static int convertDpToPx(int dpValue) 
	{
		final float scale = navigation.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Applies the color filter 0x4D000000 on press and clears it on release. Returning false
	 * leaves the click handling to the button's other listeners.
	 */
	private void buttonEffect(View view) 
	{
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

	@Override
	protected void onPause() 
	{
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();	
		if (adView != null) 
		{
	       adView.resume();
		}
		
	}

	@Override
	public void finish() 
	{
		super.finish();
	}

	@Override
	protected void onDestroy() 
	{
		// If the ad view fails to destroy, the exception is swallowed so that super.onDestroy
		// still runs.
		try
		{ 
			if (adView != null) 
				adView.destroy();
		}catch(Exception e){}
		super.onDestroy();
	};

	public void actFinish(View v) 
	{
		finish();
	}

	/**
	 * FilePath is saved with the instance state, so it survives the activity being recreated while
	 * the contact picker is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("FilePath", FilePath);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		FilePath = savedInstanceState.getString("FilePath");
	}

	/**
	 * The path is stored before the picker starts because onActivityResult reads it back from this
	 * field.
	 */
	public void setContactRingtone(String filePth) 
	{
        FilePath = filePth;
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 22);
    }
	
	static LinearLayout emptyLayout;
	private AdView adView;

}
