package com.belmerio.videoplayerhd.mediautils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.belmerio.videoplayerhd.VideoPlayerHDApp;

import io.vov.vitamio.videoview.SettingsUtlity;

/**
 * Small static helpers: platform version checks, url and number parsing, network state, install
 * age, toasts and the mail app.
 */
public class Util {
	private static final long MILLIS_PER_HOUR = 60L * 60L * 1000L;

	public static boolean isFroyoOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isICSOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * The row layouts keep their options view GONE; the adapters show it through this.
	 */
	public static void setOptionsVisible(View inOptions) {
		if (inOptions != null) {
			inOptions.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A file:// URL becomes its (decoded) path; any other text is returned as it is.
	 */
	public static String getStrippedUrl(String inUrl) {
		if (inUrl != null) {
			Uri uri = Uri.parse(inUrl.trim());
			if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
				return uri.getPath();
			}
		}
		return inUrl;
	}

	/**
	 * Returns -1 for null or text that is not a whole number.
	 */
	public static int getInteger(String inText) {
		try {
			return Integer.parseInt(inText.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getBase() {
		return LauncherUtils.PLUGINS_BASE_URL;
	}

	public static boolean isNetworkAvaiable() {
		return SettingsUtlity.isOnline(VideoPlayerHDApp.getContext());
	}

	/**
	 * True when the app was first installed at least inHours hours ago; false when that time
	 * cannot be read.
	 */
	public static boolean isAppEligibleForFullVersion(int inHours) {
		try {
			Context context = VideoPlayerHDApp.getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return System.currentTimeMillis() - info.firstInstallTime >= inHours * MILLIS_PER_HOUR;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A null context does nothing.
	 */
	public static void showToast(Context inContext, String inMessage) {
		if (inContext != null) {
			Toast.makeText(inContext, inMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a mail app with the subject and body filled in. A null context does nothing; without a
	 * mail app a toast says so.
	 */
	public static void showMailApp(Context inContext, String inSubject, String inBody) {
		if (inContext != null) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			intent.putExtra(Intent.EXTRA_SUBJECT, inSubject);
			intent.putExtra(Intent.EXTRA_TEXT, inBody);
			try {
				inContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showToast(inContext, "No mail app found");
			}
		}
	}
}
