/*
 * Shows the streams of an M3U playlist in a grid and launches the player for the tapped entry. An
 * http or https data URI is downloaded through VollyUtility and parsed by M3UFileData. Any other
 * URI goes through Util.getStrippedUrl and is parsed by M3UParser on a background AsyncTask. Both
 * paths end in displayPlaylist, which fills the adapter, picks an error message and hides the
 * progress view. Up or Back shows a loaded interstitial, and closing it finishes the activity.
 */
package com.belmerio.videoplayerhd;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.belmerio.videoplayerhd.adapter.M3uStreamsAdapter;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.M3UFileData;
import com.belmerio.videoplayerhd.m3u.M3UParser;
import com.belmerio.videoplayerhd.m3u.VideoStream;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.volley.IParsable;
import com.belmerio.videoplayerhd.volley.VollyUtility;

import java.util.ArrayList;

public class M3UPlayListsActivity extends AdmobActionbarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Response.ErrorListener, Response.Listener<IParsable> {
	private M3uStreamsAdapter mAdapter;
	private TextView mNoVideosTxt;
	private TextView mHelpTxt;
	private View mProgressView;
	/**
	 * Loading starts in onCreate; the ad is shown only when the user leaves through Up or Back.
	 */
	private InterstitialAd mInterstitialAd;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_mediafolder_files);
		String title = getIntent().getStringExtra("title");
		if(title == null){
			title = getString(R.string.playlist_videos);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(title);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		CommentsDataSource database = CommentsDataSource.getInstance();
		mAdapter = new M3uStreamsAdapter(this, R.layout.video_list_item, database);
		GridView mediaList = (GridView) findViewById(R.id.gridview);
		mediaList.setAdapter(mAdapter);
		mNoVideosTxt = (TextView) findViewById(R.id.no_videos);
		mNoVideosTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		mHelpTxt = (TextView)findViewById(R.id.txt_help);
		mHelpTxt.setOnClickListener(this);
		mProgressView = findViewById(R.id.progess_indicator);
		String url = getIntent().getData().toString();
		
		if(url != null && (url.trim().startsWith("http://") || url.trim().startsWith("https://") ) ){
			downloadM3uFile(url);
		}else{
			url = Util.getStrippedUrl(url);
			new ParseM3UFile().execute(url);
		}
		mediaList.setOnItemClickListener(this);
		// The interstitial starts loading now so it may be ready on exit; loadAds is inherited.
		startFetchIntertialAd();
		loadAds();
	}


	private void downloadM3uFile(String url) {
		VollyUtility.sendGetRequest(url, new M3UFileData(), this, this);
	}
	/**
	 * A null list shows the "no links found" message and an empty one the "corrupted" message; a
	 * non-empty list shows no message. In every case the progress view is hidden.
	 */
	protected void displayPlaylist(ArrayList<VideoStream> videos){
		mAdapter.setData(videos);
		mAdapter.notifyDataSetChanged();
		if(videos == null){
			showErrorText(R.string.no_links_found_in_the_playlist_please_check_the_playlist_file_); 
		}else if(videos.isEmpty()){
			showErrorText(R.string.m3u_playlist_corrupted_please_correct_as_per_the_m3u_standard);
		}
		mProgressView.setVisibility(View.GONE);
	}
	private void showErrorText(int inResId){
		mNoVideosTxt.setVisibility(View.VISIBLE);
		mNoVideosTxt.setText(inResId);
		mHelpTxt.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {
		LauncherUtils.m3uHelp(this);
	}
	/**
	 * Any exception while reading the item or launching is swallowed, so a failing tap does
	 * nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			VideoStream stream = mAdapter.getItem(position);
			LauncherUtils.lauchVideoPlayer(this,stream.getPath(),stream.getTitle(),stream.getLogoUrl());	
		} catch (Exception e) {
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// Up shows the ad or finishes instead of going to a parent screen.
		case android.R.id.home:
			showIntersalAd();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	/**
	 * A non-static inner class, so it can call displayPlaylist; onPostExecute runs on the UI
	 * thread.
	 */
	class ParseM3UFile extends AsyncTask<String, Integer, ArrayList<VideoStream>>{

		@Override
		protected ArrayList<VideoStream> doInBackground(String... params) {
			ArrayList<VideoStream> result = null;
			try {
			 result = new M3UParser().parse(params[0]);
			} catch (Exception e) {
				// A parser exception becomes an empty list, which displayPlaylist reports as a
				// corrupted playlist.
				result = new ArrayList<VideoStream>();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected void onPostExecute(ArrayList<VideoStream> videos) {
			displayPlaylist(videos);
		}
		
	}


	@Override
	public void onResponse(IParsable response) {
		// A null response changes nothing, so the progress view stays visible.
		if(response != null){
			displayPlaylist(((M3UFileData)response).getmM3UFiles());
		}
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		// A download failure passes null, which shows the "no links found" message.
		displayPlaylist(null);
	}
	protected void startFetchIntertialAd(){
		if(Util.isGingerbreadOrLater()){
			try {
				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId(getResources().getString(R.string.intersial_ad_unit_id_m3u8));
				// Uses the m3u8 ad unit; closing the ad finishes the activity.
				mInterstitialAd.setAdListener(new AdListener(){
					@Override
					public void onAdClosed() {
						finish();
					}
				});

				mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(TEST_DEVICE_ID).build());
			} catch (Exception e) {
			}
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
	 * super is not called; leaving depends on showIntersalAd finishing now or after the ad closes.
	 */
	@Override
	public void onBackPressed() {
		showIntersalAd();
	}
}
