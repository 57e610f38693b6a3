/*
 * Turns a link whose "$http-" options come before a "$rtmp-raw" part into a playable stream
 * address. It fetches a page, pulls a token out of it and appends that token to the raw stream
 * part. parseLink reads the options, builds the request headers and sends a GET through
 * VollyUtility with a PKLinkFromWebPage parser. The response listener then retries after a delay,
 * shows an error, launches HDVideoPlayer, or opens MediaInterLinkScreen when an ip option is
 * present. When that screen returns, an interstitial loaded at launch time is shown, and closing
 * it, or having none ready, finishes the activity.
 */
package com.belmerio.videoplayerhd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belmerio.videoplayerhd.entity.PKLinkFromWebPage;
import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.volley.IParsable;
import com.belmerio.videoplayerhd.volley.VollyUtility;

import io.vov.vitamio.videoview.SettingsUtlity;

import java.util.HashMap;

public class LinkFromRtmpServer extends AdmobActionbarActivity{

	/**
	 * Attempts still allowed for the token fetch. It is set from the "time" option (default 1) and
	 * decremented before each retry, so time=3 gives the first request plus two retries.
	 */
	private int mNoOfRetries;
	/**
	 * Created only once playback or the intermediate screen starts, so it is null on any earlier
	 * exit, and showIntersalAd then just finishes.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Set in onDestroy and checked by the response listener, playVideo and showIntermediateScreen,
	 * so a late network reply does not start activities.
	 */
	private boolean mIsDestroyed;
	/**
	 * Held as a field so the listener can hand itself to retry; an anonymous class cannot refer to
	 * the local variable it is being assigned to.
	 */
	Response.Listener<IParsable> mNetListner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initi_ui_layout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Network Stream");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Without a "data_url" extra the activity ends at once and nothing is requested.
		String url = getIntent().getStringExtra("data_url");
		if(url != null){
			parseLink(url); 
		}else{
			finish();
		}

	}

	/**
	 * Builds a new interstitial and starts loading it on each call; its listener finishes this
	 * activity when the user closes the ad. Exceptions are only logged, which can leave
	 * mInterstitialAd null or not loaded.
	 */
	public void startFetchIntertialAd(){
		try {
			if(Util.isGingerbreadOrLater()){
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersial_ad_unit_id));
				mInterstitialAd.setAdListener(new AdListener(){
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						finish();
					}
				});

				mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Example: "$http-raw=PAGE$http-time=3$rtmp-raw=STREAM" gives rtmprawString "STREAM", raw
	 * "PAGE" and three attempts. A link without the marker finishes the activity.
	 */
	private void parseLink(String inUrl) {
		final int rtmpRawIndex = inUrl.indexOf("$rtmp-raw");
		if(rtmpRawIndex > -1){
			// skip the "$rtmp-raw" marker and the '=' after it
			final String rtmprawString = inUrl.substring(rtmpRawIndex + 10, inUrl.length());
			String prefixStr = inUrl.substring(0,rtmpRawIndex);
			// Defaults when no option overrides them: the token key "pk=", one attempt and a 3000
			// ms delay between retries.
			String raw = null, httprefrer = null, keyToSearch = "pk=", userAgentStr = null, xForwardFor = null ;
			mNoOfRetries = 1;
			long retryInfo = 3000L;
			String ipFromPage = null;
			// With the example, this split gives "", "raw=PAGE" and "time=3". The empty first
			// piece matches no prefix and is ignored.
			String[] splitString = prefixStr.split("\\$http-");
			if(splitString != null){
				for(int i = 0; i< splitString.length;i++){
					if(splitString[i] != null){
						String data = splitString[i].trim();
						// Each piece is checked against the prefixes in this order and takes only
						// the first one it starts with.
						if(data.startsWith("raw")){
							raw = data.replace("raw=","");
						}else if(data.startsWith("refferer")){
							httprefrer = data.replace("refferer=","");
						}else if(data.startsWith("user-agent")){
							userAgentStr = data.replace("user-agent=","");
						}else if(data.startsWith("x-forwarded-for")){
							xForwardFor = data.replace("x-forwarded-for=","");
						}else if(data.startsWith("key")){
							keyToSearch = data.replace("key=","");
						}else if(data.startsWith("time")){
							// Text that cannot be parsed falls back to 1 attempt, while a bad
							// delay keeps 3000 ms.
							mNoOfRetries = getNoOfTimesInteger(data.replace("time=",""),1);
						}else if(data.startsWith("delay")){
							retryInfo = getNoOfTimesLong(data.replace("delay=",""),retryInfo);
						}else if(data.startsWith("ip")){
							ipFromPage = data.replace("ip=","");
						}
					}
				}
			}

			// A network failure goes straight to showError; only an empty token leads to a retry.
			final Response.ErrorListener inErrorListner = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					showError();
				}
			};
			// The same header map is reused by the first request and by every retry. When no
			// user-agent option is given, a fixed desktop browser string is sent.
			final HashMap<String,String> headers = new HashMap<String, String>();
			if(httprefrer != null && !TextUtils.isEmpty(httprefrer)){
				headers.put("referer", httprefrer);
			}
			if(userAgentStr != null && !TextUtils.isEmpty(userAgentStr)){
				headers.put("User-Agent", userAgentStr);
			}else{
				headers.put("user-agent", "Mozilla/5.0 (Windows NT 6.3; rv:36.0) Gecko/20100101 Firefox/36.0");
			}
			if(xForwardFor != null && !TextUtils.isEmpty(xForwardFor)){
				headers.put("X-Forwarded-For", xForwardFor);
			}
			if(raw != null){
				// Final copies so the anonymous listener can capture them.
				final String rawFinal = raw;
				final String keyToSearchFinal = keyToSearch;
				final long retryInterval = retryInfo;
				final String ipList =  ipFromPage;
				mNetListner = new Response.Listener<IParsable>() {
					
					@Override
					public void onResponse(IParsable response) {
						if(!mIsDestroyed){
							PKLinkFromWebPage pageLink = ((PKLinkFromWebPage)response);
							final String pkString = pageLink.getPkString();
							// With time=3 and an empty token each time, the count goes 3→2
							// (retry), 2→1 (retry), and at 1 showError is called.
							if(pkString == null || pkString.isEmpty()){
								if(mNoOfRetries > 1){
									mNoOfRetries--;
									retry(rawFinal, keyToSearchFinal,mNetListner,inErrorListner,headers,retryInterval); 
								}else{
									showError();
								}
							}else{
								// With no ip option the token is appended directly, so "STREAM"
								// plus "abc" plays "STREAMabc".
								if(ipList == null || ipList.isEmpty()){
									playVideo(new StringBuilder(rtmprawString).append(pkString).toString());
								}else{
									showIntermediateScreen(rtmprawString,pkString,ipList);
								}
							}

						}
					}
				};
				
				VollyUtility.sendGetRequest(raw, new PKLinkFromWebPage(keyToSearch),mNetListner,inErrorListner,headers);
			}
		}else{
			finish();
		}

	}
	/**
	 * Posts a fresh GET after retryInterval milliseconds on the calling thread's looper. The same
	 * listener handles the reply, so the attempt count is checked again.
	 */
	protected void retry(final String rawFinal, final String keyToSearchFinal,final Response.Listener<IParsable> inListner, final Response.ErrorListener inErrorListner, final HashMap<String,String> headers, long retryInterval) {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				VollyUtility.sendGetRequest(rawFinal, new PKLinkFromWebPage(keyToSearchFinal),inListner,inErrorListner,headers);					
			}
		}, retryInterval);
	}
	/**
	 * Ad loading starts only when playback starts, giving it time to be ready when the player
	 * returns.
	 */
	protected void playVideo(String string) {
		if(!mIsDestroyed){
			startVideoPlayer(string);
			startFetchIntertialAd();
		}
	}
	private void startVideoPlayer(final String url){
		Intent intent = new Intent();
		intent.setClass(this, HDVideoPlayer.class);
		intent.putExtra("data_url", url);
		// Request code 101 is matched in onActivityResult.
		startActivityForResult(intent,101);
	}

	protected void showIntermediateScreen(String rtmprawString, String pkString,String ipList) {
		if(!mIsDestroyed){
			Intent intent = new Intent();
			intent.setClass(this, MediaInterLinkScreen.class);
			intent.putExtra("rtmpraw", rtmprawString);
			intent.putExtra("pkstring", pkString);
			intent.putExtra("iplist", ipList);
			// Request code 102 is matched in onActivityResult together with 101.
			startActivityForResult(intent,102);
			startFetchIntertialAd();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored; either child returning leads to the ad or to finish.
		if(requestCode == 101 || requestCode == 102){
			showIntersalAd();
		}
	}

	protected void showIntersalAd() {
		try {
			if(Util.isGingerbreadOrLater() && mInterstitialAd != null && mInterstitialAd.isLoaded()){
				mInterstitialAd.show();
			}else{
				finish();
			}	
		} catch (Exception e) {
			finish();
		}
	}
	/**
	 * The message depends on the connectivity check; both branches end the activity.
	 */
	protected void showError() {
		if(SettingsUtlity.isOnline(this)){
			Toast.makeText(this, "Sorry, this video cannot be played. Please try other link", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "NO Network. Please check your network", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		mIsDestroyed = true;
		super.onDestroy();
	}
	/**
	 * Returns the trimmed text parsed as an int, or defaultValue if parsing fails. For example, "
	 * 4 " gives 4, and "x" or null (trim throws, and the exception is caught) gives the default.
	 */
	public static int getNoOfTimesInteger(String inText,int defaultValue ){
		try{
			defaultValue = Integer.parseInt(inText.trim()); 
		}catch(Exception e){

		}
		return defaultValue;
	}

	/**
	 * Works like getNoOfTimesInteger but parses a long; parseLink uses it for the retry delay in
	 * milliseconds.
	 */
	private long getNoOfTimesLong(String inText, long defaultValue) {
		try{
			defaultValue = Long.parseLong(inText.trim()); 
		}catch(Exception e){

		}
		return defaultValue;
	}

}
