/*
 * Binds each MediaItem of the activity's song list to a row with play, delete, share and
 * more-options icons, and stores the file path in each icon's tag. Play opens the file Uri with
 * ACTION_VIEW. Share finds the file's MediaStore content Uri and sends it through a chooser.
 * Delete removes the MediaStore row and the file, scans the path, and then messages
 * ActivityAudioList's handler so the list is queried again. More options either copies the file to
 * a fixed ringtone file and makes it the default ringtone, or passes the path to
 * ActivityAudioList.navigation for a contact ringtone, so that field must be set before any row is
 * clicked.
 */
package com.weldedor.tomp3.mycreations;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.weldedor.tomp3.AppFlags;
import com.weldedor.tomp3.R;
import com.weldedor.tomp3.SharedPrefsFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class CustomAdapterAudio extends ArrayAdapter<MediaItem> 
{
	Context context;
	ArrayList<MediaItem> listOfSongs;
	LayoutInflater inflator;
	PopupWindow popupWindowCustom;
	String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED, };

	String[] popUpContents;
	SharedPrefsFlags	settings;
	/**
	 * The list passed in is the one ArrayAdapter shows, here UtilFunctions.SONGS_LIST, so changes
	 * to that list show up in this adapter.
	 */
	public CustomAdapterAudio(Context context, int id, ArrayList<MediaItem> listOfSongs)
	{
		super(context, id, listOfSongs);
		this.listOfSongs = listOfSongs;
		this.context = context;
		inflator = LayoutInflater.from(context);
		settings=SharedPrefsFlags.getSettings(context);
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// assign the view we are converting to a local variable
		View myView = convertView;
		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.

		final ViewHolder holder;
		
		 // A recycled view is reused only if it is a LinearLayout, and its tag is then taken to be
		 // the ViewHolder set below. Any other view gets a fresh layout inflated.
		 if (convertView == null || !(convertView instanceof LinearLayout)) {
			
			// This a new view we inflate the new layout
			myView = inflator.inflate(R.layout.adaptor_mycreations, parent, false);
			// Now we can fill the layout with the right values

			holder=new ViewHolder();
			
			holder.textViewSongName = (TextView) myView
					.findViewById(R.id.videoName);
			holder.textViewDuration = (TextView) myView
					.findViewById(R.id.videoSize);
			holder.textViewSize = (TextView)  myView.findViewById(R.id.videoDur);
			holder.audioImage = (ImageView) myView.findViewById(R.id.imageView1);
			holder.audioImage.setPadding(5, 5, 5, 5);
			holder.imgPlay=(ImageView) myView.findViewById(R.id.imgPlay);
			holder.imgDelete=(ImageView) myView.findViewById(R.id.imgDelete);
			holder.imgShare=(ImageView) myView.findViewById(R.id.imgshare);
			holder.imgMoreOpt=(ImageView) myView.findViewById(R.id.imgMore);
			holder.audioImage.setImageResource(R.drawable.music50);

			myView.setTag(holder);
		} else {
			holder = (ViewHolder) myView.getTag();
		}

		final MediaItem detail = listOfSongs.get(position);

		// Duration comes from the MediaItem, while name and size are read from the file itself. If
		// that fails, the size shows "0 byte" and the name field is not set.
		holder.textViewDuration.setText(UtilFunctions.getDuration(detail.getDuration()));
		try {
			File f = new File(detail.getPath());
			holder.textViewSongName.setText(f.getName());
			holder.textViewSize.setText(new AppFlags().readableSize(f.length()));
		} catch (Exception e) {

			holder.textViewSize.setText("0 byte");
		}
		// Each icon's tag is set to the current item's path on every bind. The listeners read the
		// tag back, so a recycled row acts on the item it now shows, not the one it was created
		// for.
		holder.imgMoreOpt.setTag(detail.getPath());
		holder.imgPlay.setTag(detail.getPath());
		holder.imgDelete.setTag(detail.getPath());
		holder.imgShare.setTag(detail.getPath());
		buttonEffect(holder.imgMoreOpt);
		buttonEffect(holder.imgPlay);
		buttonEffect(holder.imgDelete);
		buttonEffect(holder.imgShare);
		holder.imgMoreOpt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the clicked icon by id in its parent row and takes that icon's tag as
				// the path.
				View vwParentRow = (View)v.getParent();
			    String FilePath=((ImageView)vwParentRow.findViewById(R.id.imgMore)).getTag().toString();
			    showRingtoneMenu(FilePath);
				
			}});
		holder.imgPlay.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				View vwParentRow = (View)v.getParent();
			    String FilePath=((ImageView)vwParentRow.findViewById(R.id.imgPlay)).getTag().toString();
				Uri playUri = Uri.fromFile(new File(FilePath));
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);					
				i.setDataAndType(playUri, "audio/*");
				CustomAdapterAudio.this.context.startActivity(i);
				
			}});
		holder.imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View vwParentRow = (View)v.getParent();
			    String FilePath=((ImageView)vwParentRow.findViewById(R.id.imgDelete)).getTag().toString();
			   alertForDelete(FilePath);
				
			}});
		holder.imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View vwParentRow = (View)v.getParent();
			    String FilePath=((ImageView)vwParentRow.findViewById(R.id.imgshare)).getTag().toString();
			    shareAudio(FilePath);
				
			}});
		return myView;
	}

	private class ViewHolder {
		TextView textViewSongName;
		TextView textViewDuration;
		TextView textViewSize;
		ImageView  audioImage, imgDelete,imgMoreOpt,imgPlay, imgShare;
	}
	/**
	 * Same press effect as in the activity, but cancel and scroll also clear the filter. This way
	 * a touch that leaves the icon does not stay darkened. Returning false lets the click
	 * listeners still fire.
	 */
	private void buttonEffect(View view)
	{
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    {
	                    v.getBackground().clearColorFilter();
	                    v.invalidate();
	                    break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_SCROLL:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });
    }
	
	/**
	 * Item 0 sets the default ringtone. Item 1 passes the path to the activity's contact picker
	 * flow, which reads the static navigation field.
	 */
	public void showRingtoneMenu(final String FilePath)
	{
        final CharSequence[] items = { "Set Default Ringtone", "Set Contact Ringtone" };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int item)
            {
                if (item == 0)
                    setRingtone(FilePath, 0);
                else if (item == 1)
                    ActivityAudioList.navigation.setContactRingtone(FilePath);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	public void shareAudio(final String FilePath) 
	{
		// The runnable is posted to the calling thread's looper, so the MediaStore query runs
		// after the click handler returns.
		Handler handler = new Handler();
		handler.post(new Runnable() 
		{
			public void run() 
			{
				String newPath = getAudioContentUriFromFilePath(context, FilePath);
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video To Audio Extracter");
				shareIntent.setType("audio/mp3");
				// A file with no media row is shared by its file Uri, as play does.
				shareIntent.putExtra(Intent.EXTRA_STREAM, newPath != null ? Uri.parse(newPath) : Uri.fromFile(new File(FilePath)));
				try 
				{
					// If no app can receive the share, the exception is caught and nothing is
					// shown.
					context.startActivity(Intent.createChooser(shareIntent,"Upload audio via:"));
				} 
				catch (ActivityNotFoundException ex)
				{
				}
				
			}
		});
	}

	/**
	 * Returns the external audio content URI followed by the matching row's _ID, for example
	 * ".../audio/media/42", or null when no row matches. The path is matched with LIKE, so any % or
	 * _ in it act as wildcards.
	 */
	public static String getAudioContentUriFromFilePath(Context ctx,String filePath) 
	{
		ContentResolver contentResolver = ctx.getContentResolver();
		Uri audioUri = MediaStore.Audio.Media.getContentUri("external");
		String[] projection= { MediaStore.Audio.Media._ID};
		Cursor cursor = contentResolver.query(audioUri, projection, MediaStore.Audio.Media.DATA + " LIKE ?", new String[] { filePath }, null);
		long audioId = -1;
		// When several rows match, only the first row's _ID is used. The value -1 stands for no
		// match and leads to a null return.
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(projection[0]);
			audioId = cursor.getLong(columnIndex);
		}
		cursor.close();
		String audioUriStr = null;
		if (audioId != -1) {
			audioUriStr = audioUri.toString() + "/" + audioId;
		}
		return audioUriStr;
	}

	/**
	 * On OK, the file is deleted at once and the scan runs on a new thread. Cancel only closes the
	 * dialog.
	 */
	public void alertForDelete(final String FilePath) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Delete");
		alertDialog.setMessage("Do you want to delete this audio");
		alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() 
		{public void onClick(DialogInterface dialog,int id)
		{
			deleteFileFromSDCard(FilePath);
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The deleted path is scanned, and when the scan completes the activity's
					// handler receives message 0. That handler queries SONGS_LIST again and
					// rebuilds the list view on its own thread.
					MediaScannerConnection.scanFile(context, new String[]
					{ FilePath }, null,	new MediaScannerConnection.OnScanCompletedListener() 
					{	public void onScanCompleted(String path, Uri uri) 
						{
							ActivityAudioList.navigation.handler.sendEmptyMessage(0);
						}
					});
				}
			}).start();
		}});
		alertDialog.setNegativeButton("Cancel",	new DialogInterface.OnClickListener()
		{public void onClick(DialogInterface dialog, int id)
			{
			}});
		AlertDialog alert = alertDialog.create();
		alert.show();
	}
	
   private void deleteFileFromSDCard(String filePath)
   {
	    // Deletes only rows whose DATA equals the path exactly, unlike the LIKE lookup used for
	    // sharing. The file is then removed if it still exists.
	    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
	            MediaStore.MediaColumns.DATA + "=?", new String[] { filePath });
	    File f=new File(filePath);
	    if(f!=null && f.exists())
	    	f.delete();
	}
   
 
   /**
    * Returns false without copying when the source is missing, and false when the copy fails.
    * Both channels are closed in finally either way.
    */
   private boolean copyFile( File sourceFile,   File destFile) 
   {
	if(!sourceFile.exists())
	{
		return false;
	}

	FileChannel source = null;
	FileChannel destination = null;
	try {
		// FileOutputStream truncates the destination when opened. A shorter source therefore
		// leaves no tail of an earlier copy, and the copy fills positions 0 to source.size().
		source = new FileInputStream(sourceFile).getChannel();
		destination = new FileOutputStream(destFile).getChannel();
		if (destination != null && source != null) {
			destination.transferFrom(source, 0, source.size());
		}
		return true;
	}
	catch(Exception e)
	{
		return false;
	}
	finally 
	{
		try {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
  }
   
	/**
	 * Each call overwrites the same myRingTone.mp3 under media/ringtone on external storage, adds
	 * a MediaStore row flagged as ringtone, notification and alarm, and makes that row the default
	 * ringtone. The row left by an earlier call is replaced, and nothing is set when the copy fails.
	 */
	public void setRingtone(String filePath, int pos) 
	{
		// The directory is created if it does not exist; if it already exists, mkdirs returns
		// false and nothing changes.
		String ringtoneDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/media/ringtone";
		File file = new File(ringtoneDir);
		file.mkdirs();
		File sourceFile = new File(filePath);
		File newSoundFile = new File(ringtoneDir + "/myRingTone.mp3");

		ContentResolver resolver = context.getContentResolver();
		// Picks the MediaStore audio content Uri that matches the storage holding the ringtone
		// path. The same Uri is used for both the delete and the insert below.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
		// The row of an earlier call goes before the file is written again, so one row is left.
		resolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { newSoundFile.getAbsolutePath() });
		// The old row is already deleted at this point, so a failed copy leaves no ringtone row
		// behind.
		if (!copyFile(sourceFile, newSoundFile)) {
			Toast.makeText(context, "Ringtone not set", Toast.LENGTH_SHORT).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA,newSoundFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, "My Ringtone");
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
		// Read after the copy, so the size is the copied length.
		values.put(MediaStore.MediaColumns.SIZE, newSoundFile.length());
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// The returned row Uri is what becomes the default ringtone below.
		Uri newUri = resolver.insert(uri, values);
		try 
		{
			// Any Throwable here, such as a SecurityException when settings cannot be written, is
			// caught and told to the user.
			RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE, newUri);
			Toast.makeText(context, "Rigntone set!", Toast.LENGTH_SHORT).show();
		} 
		catch (Throwable t) 
		{
			Toast.makeText(context, "Ringtone not set", Toast.LENGTH_SHORT).show();
		}

	}
}
