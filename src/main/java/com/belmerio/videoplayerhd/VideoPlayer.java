/*
 * Routing activity that inspects the launch intent and forwards it. URLs with special host schemes
 * go to link activities, and .m3u data goes to the playlist activity; either way this activity
 * finishes. Other data goes to the software or hardware player for a result, and an interstitial
 * ad starts loading at the same time. When the player returns, the ad is shown and dismissing it
 * finishes this activity; with no ad ready, the activity finishes directly. If the hardware player
 * fails but reports a position and path, the software player is started instead.
 */
package com.belmerio.videoplayerhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.mediautils.Util;

import io.vov.vitamio.videoview.SettingsUtlity;

import java.util.ArrayList;
import java.util.Locale;

public class VideoPlayer extends Activity{
	public static final String SUB_TITLE = "sub_title";
	private InterstitialAd mInterstitialAd;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoplayer_intersial);
		Intent parentIntent = getIntent();
		Intent intent = getlaunchedIntent(parentIntent);
		if(intent != null) {
			// The flag comes from the original intent, not the rebuilt copy, though the copy
			// carries the same extras.
			boolean isHWPlayerUsed = parentIntent.getBooleanExtra("is_hw_player_used", false);
			if(isHWPlayerUsed) {
				intent.setClass(this, HardWareHDVideoPlayer.class);
				startActivityForResult(intent, 102);
			}else {
				intent.setClass(this, HDVideoPlayer.class);
				startActivityForResult(intent, 101);
			}
			// The ad loads only when a player was started, so a rerouted launch never requests
			// one.
			startFetchIntertialAd();
		}
	}

	// Returns null when the launch was handed off to another activity.
	private Intent getlaunchedIntent(Intent parentIntent) {
		// A fresh intent that receives the parent's action, extras and data, so the player sees
		// the original launch details.
		Intent intent = new Intent();
		final String action = parentIntent.getAction();
		Bundle extraBundle = parentIntent.getExtras();
		Uri intentData = parentIntent.getData();
		try {
			String urlData = parentIntent.getStringExtra("data_url");
			// Falls back to the data URI; if both are null, toString throws, the catch skips all
			// scheme checks, and the intent is forwarded unchanged.
			if(urlData == null) {
				urlData = intentData.toString();
			}
		
			if (urlData != null && urlData.startsWith("httphost://")) {
				startHttpHostActivity(urlData);
				finish();
				return null;
			}
			if (urlData != null && urlData.startsWith("mmshe://")) {
				startRtmpHostActivity(SettingsUtlity.isProperVideoUrl(SettingsUtlity.clearUrl(urlData)));
				finish();
				return null;
			}
			if (urlData != null && urlData.startsWith("rtmphost://")) {
				startRtmpHostActivity(urlData.replaceAll("rtmphost://", ""));
				finish();
				return null;
			}
		} catch (Exception e) {
		}
		if (action != null) {
			intent.setAction(action);
		}
		if (extraBundle != null) {
			intent.putExtras(extraBundle);
		}
		if (intentData != null) {
			intent.setData(intentData);
		}
		try {
			// Lowercasing with Locale.ENGLISH makes the test case-insensitive on any device
			// locale, so "LIST.M3U" matches too.
			if (intentData != null && intentData.toString().toLowerCase(Locale.ENGLISH).endsWith(".m3u")) {
				intent.setClass(VideoPlayer.this, M3UPlayListsActivity.class);
				startActivity(intent);
				// Setting intent to null tells onCreate not to start a player, because this
				// activity is already finishing.
				intent = null;
				finish();
			}
		} catch (Exception e) {
		}
		return intent;
	}
	
	/**
	 * True only if the package lookup succeeds; a not-found or any other exception gives false.
	 */
	public static boolean isPackageInstalled(String packagename,
			Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	private void startHttpHostActivity(String urlData) {
		Intent intent = new Intent();
		intent.setClass(this, LinkFromWebPage.class);
		intent.putExtra("data_url", urlData);
		startActivity(intent);
	}
	
	private void startRtmpHostActivity(String urlData) {
		Intent intent = new Intent();
		intent.setClass(this, LinkFromRtmpServer.class);
		intent.putExtra("data_url", urlData);
		startActivity(intent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 (software player) always ends with the ad; request 102 (hardware player) may
		// instead fall back to the software player.
		if(requestCode == 101) {
			showIntersalAd();
		}else if(requestCode == 102) {
			if(resultCode == RESULT_OK) {
				showIntersalAd();
			}else {
				// -2 marks "no position returned"; any value below 0 skips the fallback.
				int curItemPos = -2;
				String url = null;
				String subtitlePath = null;
				if(data != null) {
					curItemPos = data.getIntExtra("cur_item_position", -2);
					url = data.getStringExtra("CUR_VIDEO_PATH");
					subtitlePath = data.getStringExtra("CUR_VIDEO_SUBTUTLE");
				}
				// For example, a failed hardware run that returns position 3 and a path rebuilds
				// the original intent and overrides its data with that path. It then starts the
				// software player with that position and subtitle as request 101, which always
				// ends with the ad.
				if(curItemPos >= 0 && url != null) {
					Intent newIntent = getlaunchedIntent(getIntent());
					newIntent.putExtra("cur_item_position", curItemPos);
					newIntent.setClass(this, HDVideoPlayer.class);
					newIntent.setData(Uri.parse(url));
					newIntent.putExtra(SUB_TITLE, subtitlePath);
					startActivityForResult(newIntent, 101);
				}else {
					showIntersalAd();
				}
			}
		}
	}
	
	/**
	 * Forwards the list to HDVideoPlayer's static holder.
	 */
	public static void setFolderMediaList(ArrayList<VideoFile> allItems) {
		HDVideoPlayer.setFolderMediaList(allItems);
	}
	
	protected void startFetchIntertialAd() {
		// Ads are used only on Gingerbread or later; load failures are swallowed and leave the ad
		// unloaded.
		if (Util.isGingerbreadOrLater()) {
			try {
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersial_ad_unit_id));
				mInterstitialAd.setAdListener(new AdListener() {
				    @Override
				    public void onAdClosed() {
				    	// Closing the ad is what finishes this activity when an ad was shown.
				    	finish();
				    }});
				AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdmobActionbarActivity.TEST_DEVICE_ID).build();
				mInterstitialAd.loadAd(adRequest);
			} catch (Exception e) {
			}
		} 
	}
	
	protected void showIntersalAd() {
		try {
			// If the ad is not loaded yet, the activity finishes at once rather than waiting for
			// it.
			if (Util.isGingerbreadOrLater() && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}else {
				finish();
			}
		} catch (Exception e) {
			finish();
		}
	}
}
