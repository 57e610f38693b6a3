/*
 * Resolves a page link into a video URL. It takes a search term from the end of the link, reads
 * the "$http-" options and fetches the page with a LinkfromPagehandler built from that term. One
 * entry of the handler's getUrlsInPage list, chosen by the playingindex option, is played in
 * HDVideoPlayer. When the player returns, an interstitial loaded at playback start is shown, and
 * closing it, or having none ready, finishes the activity. Network errors or an empty list show a
 * toast and finish.
 */
package com.belmerio.videoplayerhd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belmerio.videoplayerhd.entity.LinkfromPagehandler;
import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.volley.IParsable;
import com.belmerio.videoplayerhd.volley.VollyUtility;

import io.vov.vitamio.videoview.SettingsUtlity;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkFromWebPage extends AdmobActionbarActivity{

	private InterstitialAd mInterstitialAd;
	/**
	 * Set in onDestroy; playVideo checks it so a late reply does not launch the player.
	 */
	private boolean mIsDestroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initi_ui_layout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Network Stream");
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		String url = getIntent().getStringExtra("data_url");
		if(url != null){
			parseLink(url); 
		}else{
			finish();
		}

	}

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
	 * The search term defaults to "m3u8". It comes from the text after "stretching=" or, when that
	 * is absent, from the last path segment, and that text is cut off the link before the options
	 * are parsed.
	 */
	private void parseLink(String inUrl) {
		final int streachingIndex = inUrl.indexOf("stretching=");
		String searchValue = "m3u8" ;
		if(streachingIndex > -1){
			// Example: "...stretching=mp4/" gives "stretching=mp4/", which becomes "mp4", and the
			// link is cut just before "stretching=".
			String strechingValue = inUrl.substring(streachingIndex,inUrl.length());
			strechingValue = strechingValue.replaceAll("stretching=", "");
			strechingValue = strechingValue.replaceAll("/", "");
			searchValue = (strechingValue != null && !TextUtils.isEmpty(strechingValue))?strechingValue:searchValue;
			inUrl = inUrl.substring(0,streachingIndex);
		}else{
			int lastSlashIndex = inUrl.lastIndexOf("/"); 
			if(lastSlashIndex > -1){
				String strechingValue = inUrl.substring(lastSlashIndex,inUrl.length());
				strechingValue = strechingValue.replaceAll("/", "");
				searchValue = (strechingValue != null && !TextUtils.isEmpty(strechingValue))?strechingValue:searchValue;
				inUrl = inUrl.substring(0,lastSlashIndex);
			}
		}
		inUrl = inUrl.replace("httphost://", "");
		String raw = null, httprefrer = null, playingindex = null, userAgentStr = null, xForwardFor = null ;
		// Same splitting as the other link screens. The empty piece before the first "$http-"
		// matches no prefix.
		String[] splitString = inUrl.split("\\$http-");
		if(splitString != null){
			for(int i = 0; i< splitString.length;i++){
				if(splitString[i] != null){
					String data = splitString[i].trim();
					if(data.startsWith("raw")){
						raw = data.replace("raw=","");
					}else if(data.startsWith("refferer")){
						httprefrer = data.replace("refferer=","");
					}else if(data.startsWith("playingindex")){
						playingindex = data.replace("playingindex=","");
					}else if(data.startsWith("user-agent")){
						userAgentStr = data.replace("user-agent=","");
					}else if(data.startsWith("x-forwarded-for")){
						xForwardFor = data.replace("x-forwarded-for=","");
					}
				}
			}
		}
		// A negative value makes the listener play the first match.
		final int userplayerIndex = Util.getInteger(playingindex);
		final Response.ErrorListener inErrorListner = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showError();
			}
		};
		// Only options that are present become headers; no default user agent is added here.
		final HashMap<String,String> headers = new HashMap<String, String>();
		if(httprefrer != null && !TextUtils.isEmpty(httprefrer)){
			headers.put("Referer", httprefrer);
		}
		if(userAgentStr != null && !TextUtils.isEmpty(userAgentStr)){
			headers.put("User-Agent", userAgentStr);
		}
		if(xForwardFor != null && !TextUtils.isEmpty(xForwardFor)){
			headers.put("X-Forwarded-For", xForwardFor);
		}
		if(raw != null){
			Response.Listener<IParsable> inListner = new Response.Listener<IParsable>() {

				@Override
				public void onResponse(IParsable response) {
					LinkfromPagehandler pageLink = ((LinkfromPagehandler)response);
					ArrayList<String> urlsInPage = pageLink.getUrlsInPage();
					// Choosing an entry: with one URL or a negative index, the first is played; an
					// index in range plays that entry; anything beyond plays the last. For
					// example, 3 URLs with index 5 plays index 2.
					if(urlsInPage != null && urlsInPage.size() > 0 ){
						if(urlsInPage.size() == 1 || userplayerIndex < 0 ){
							playVideo(urlsInPage.get(0));
						}else{
							if(userplayerIndex < urlsInPage.size()){
								playVideo(urlsInPage.get(userplayerIndex));
							}else{
								playVideo(urlsInPage.get(urlsInPage.size() - 1));
							}
						}
					}else{
						showError();
					}
				}
			};

			VollyUtility.sendGetRequest(raw, new LinkfromPagehandler(searchValue),inListner,inErrorListner,headers);
		}
	}
	/**
	 * Starts the interstitial load alongside playback so it can be shown once the player returns.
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
		startActivityForResult(intent,101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the player's request code 101 leads to the ad or finish, whatever result it
		// returns.
		if(requestCode == 101){
			showIntersalAd();
		}
	}

	/**
	 * Shows the ad only if one has finished loading; otherwise, or on any exception, the activity
	 * finishes right away.
	 */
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



}
