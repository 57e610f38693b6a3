package io.vov.vitamio.videoview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Helpers for the links other apps send: the scheme is dropped and the rest, which is Base64
 * text, is decoded. Also tells whether a network is up.
 */
public class SettingsUtlity {

	/**
	 * Drops everything up to and including "://"; text without it is returned as it is.
	 */
	public static String clearUrl(String inUrl) {
		if (inUrl == null) {
			return null;
		}
		int schemeEnd = inUrl.indexOf("://");
		return schemeEnd > -1 ? inUrl.substring(schemeEnd + 3) : inUrl;
	}

	/**
	 * Decodes standard Base64 to text; returns the input when it does not decode.
	 */
	public static String isProperVideoUrl(String inUrl) {
		return decode(inUrl, Base64.DEFAULT);
	}

	/**
	 * Decodes URL-safe Base64 to text; returns the input when it does not decode.
	 */
	public static String isProperVideoUrl1(String inUrl) {
		return decode(inUrl, Base64.URL_SAFE);
	}

	private static String decode(String inText, int inFlags) {
		try {
			byte[] bytes = Base64.decode(inText.trim(), inFlags);
			return Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (Exception e) {
			return inText;
		}
	}

	/**
	 * True when the active network is connected or connecting.
	 */
	public static boolean isOnline(Context inContext) {
		ConnectivityManager manager = (ConnectivityManager) inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnectedOrConnecting();
	}
}
