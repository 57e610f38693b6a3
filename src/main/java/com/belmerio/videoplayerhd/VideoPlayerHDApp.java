/*
 * Application subclass that keeps a static reference to itself from onCreate. Its static helpers
 * read and write string, int and long values in one private preferences file through that
 * reference, so they work only after onCreate has run.
 */
package com.belmerio.videoplayerhd;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class VideoPlayerHDApp extends Application {
	/**
	 * Null until onCreate runs; every helper below dereferences it.
	 */
	private static Context smContext;
	private static final String APP_PREFS = "VIDEOPLAYERHD Apps";
	public static final String UPDATE_JSON_STRING = "UPDATE_JSON_STRING";
	public static final String PREMIUM_PLAYER_LINK = "PremiumPlayerLink";
	

	@Override
	public void onCreate() {
		super.onCreate();
		smContext = this;
	}

	public static Context getContext() {
		return smContext;
	}

	public static String getPref(String inKey) {
		final SharedPreferences prefs = smContext.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		// Returns null when the key has never been stored.
		return prefs.getString(inKey, null);
	}

	public static void storeString(String inKey, String inData) {
		// A null key or value is ignored, so a stored string cannot be cleared through this
		// method.
		if (inData != null && inKey != null) {
			final SharedPreferences pref = smContext.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			pref.edit().putString(inKey, inData).commit();
		}
	}
	
	public static String getPremiumPlayerLink() {
		return getPref(PREMIUM_PLAYER_LINK);
	}
	
	public static long getPrefLong(String inKey) {
		final SharedPreferences prefs = smContext.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		// Absent keys read as 0, which cannot be told apart from a stored 0.
		return prefs.getLong(inKey, 0L);
	}
	
	public static SharedPreferences getDefaultPref() {
		return smContext.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
	}

	public static void storeInt(String inKey, int inValue) {
		if (inKey != null) {
			final SharedPreferences pref = smContext.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
			// commit writes synchronously on the calling thread.
			pref.edit().putInt(inKey, inValue).commit();
		}
	}
	
	public static int getPrefInt(String inKey) {
		final SharedPreferences prefs = smContext.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
		// Returns 0 when the key has never been stored.
		return prefs.getInt(inKey, 0);
	}

	public static String getAppString(int inResId) {
		return getContext().getString(inResId);
	}
}
