/*
 * Keeps app flags and counters in the private SharedPreferences file "cevideosettings".
 * getSettings hands out one shared instance, created on the first call with that call's context.
 * Each getter supplies a default for a missing key. Each setter commits at once, writing
 * synchronously on the calling thread.
 */
package com.weldedor.tomp3;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsFlags {
	
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	
	private static SharedPrefsFlags settings;

	private String VIDEO_TEXT_SETTINGS = "cevideosettings";
	private String purchaseFlag = "purchaseFlag";
	private String neverFlag = "neverFlag";
	private String ratingFlag = "ratingFlag";
	private String videoCount = "videoCount";
	private String viewType = "viewType";
    private String COUNTER = "COUNTER";

	public SharedPrefsFlags(Context context) {
		appSharedPrefs = context.getSharedPreferences(VIDEO_TEXT_SETTINGS, Context.MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();
	}

	/**
	 * Later calls return the instance from the first call and ignore their own context.
	 */
	public static SharedPrefsFlags getSettings(Context ctx) {
		if (settings == null)
			settings = new SharedPrefsFlags(ctx);

		return settings;
	}

	public void setPurchaseFlag(boolean flag) {
		prefsEditor.putBoolean(purchaseFlag, flag).commit();
	}

	public boolean getPurchaseFlag() {
		return appSharedPrefs.getBoolean(purchaseFlag, false);
	}
	
	public void setViewType(int type) {
		prefsEditor.putInt(viewType, type).commit();
	}

	public int getViewType() {
		// Defaults to 2 when no view type has been saved.
		return appSharedPrefs.getInt(viewType, 2);
	}
	
	public boolean getNeverFlag() {
		return appSharedPrefs.getBoolean(neverFlag, false);
	}
	
	public void setNeverFlag(boolean flag) {
		prefsEditor.putBoolean(neverFlag, flag).commit();
	}
	
	public boolean getRatingFlag() {
		return appSharedPrefs.getBoolean(ratingFlag, false);
	}
	
	public void setRatingFlag(boolean flag) {
		prefsEditor.putBoolean(ratingFlag, flag).commit();
	}

	
	/**
	 * The audio count is stored under the key "videoCount".
	 */
	public void setAudioCount(int count) {
		prefsEditor.putInt(videoCount, count).commit();
	}

	public int getAudioCount() {
		return appSharedPrefs.getInt(videoCount, 0);
	}

    public void setCounter(int count) {
        prefsEditor.putInt(COUNTER, count).commit();
    }

    public int getCounter() {
        return appSharedPrefs.getInt(COUNTER, 0);
    }
	
}
