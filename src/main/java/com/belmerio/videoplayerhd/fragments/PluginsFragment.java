/*
 * Shows a list of plugin apps fetched through a MetaCheckRequest subclass, and opens the tapped
 * entry's URL in a browser. onViewCreated builds the list and starts the first download at once.
 * Later downloads start from the refresh menu item or a tap on the help text, both through
 * downloadRefresh. The inner Downloader stores results in the shared mPluginData field and drives
 * the progress view, the refresh indicator and the empty-state text. A non-empty cached list can
 * be shown before the network result arrives.
 */
package com.belmerio.videoplayerhd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.VideoPlayerHDApp;
import com.belmerio.videoplayerhd.adapter.PluginsAdapter;
import com.belmerio.videoplayerhd.entity.PluginApp;
import com.belmerio.videoplayerhd.entity.PluginsData;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.volley.IParsable;
import com.belmerio.videoplayerhd.volley.MetaCheckRequest;

import java.util.ArrayList;

public class PluginsFragment extends Fragment implements AdapterView.OnItemClickListener{
	private PluginsAdapter mPluginsAdapter;
	private TextView mNoPluginsMsg;
	private TextView mNoVideoTxt;
	/**
	 * Last plugin data taken from the cache or the network; null until a callback sets it. Error
	 * handling reads it to choose between the empty-state text and a toast.
	 */
	public PluginsData mPluginData;
	private Downloader mDownloader;
	private View mProgressView;
	private View mRefreshIndicator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_refresh:
			downloadRefresh();
			break;
		case R.id.action_develop_plugin:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
		
	}
	/**
	 * Builds a downloader only when none exists, and skips the request while mIsDownloading is
	 * true, so repeated refresh taps never start overlapping requests.
	 */
	private void downloadRefresh() {
		if (mDownloader == null){
			mDownloader = newDownload();
		}
		if (mDownloader.mIsDownloading == false) {
			showRefreshView();
			mDownloader.start();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_plugins_list_layout,
				container, false);
		return view;
	}
	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		ListView mediaList = (ListView) rootView.findViewById(R.id.media_list);
		mProgressView = rootView.findViewById(R.id.progess_indicator);
		 mNoVideoTxt = (TextView) rootView.findViewById(R.id.no_videos);
		mNoPluginsMsg = (TextView) rootView.findViewById(R.id.txt_help);
		mNoPluginsMsg.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						downloadRefresh();						
					}
				}
				);
		mRefreshIndicator = rootView.findViewById(R.id.refresh_indicator);
		// Starts visible because the first download below is started directly rather than through
		// downloadRefresh, which is what otherwise shows it.
		mRefreshIndicator.setVisibility(View.VISIBLE);
		mPluginsAdapter = new PluginsAdapter(getActivity() , R.layout.list_item_player_plugins);
		mediaList.setAdapter(mPluginsAdapter);
		mediaList.setOnItemClickListener(this);
		mDownloader = newDownload();
		mDownloader.start();
	}
	private Downloader newDownload() {
		// Both addresses share the same base and the app's package name, one ending in ".txt" and
		// the other in ".meta.txt". A fresh, empty PluginsData is passed as the object to parse
		// into.
		return new Downloader(Util.getBase() + VideoPlayerHDApp.getContext().getPackageName()+".txt",Util.getBase() + VideoPlayerHDApp.getContext().getPackageName()+".meta.txt",new PluginsData());
	}
	/**
	 * isFromCache decides the refresh indicator: a cached list leaves it up, and a network result
	 * hides it. A null or empty list still reaches the adapter before showError runs.
	 */
	public void handleDataRecieved(boolean isFromCache,PluginsData pluginData) {
		
		ArrayList<PluginApp> pluginsList = pluginData.getPluginsList();
		mPluginsAdapter.setData(pluginsList);
		mPluginsAdapter.notifyDataSetChanged();
		mProgressView.setVisibility(View.GONE);
		if (!isFromCache){
			hideRefreshProgess();
		}
		if (pluginsList == null || pluginsList.isEmpty()){
			showError();
		}
	}
	public void showError() {
			mNoVideoTxt.setText(R.string.plugins_comming_soon_);
			mNoVideoTxt.setVisibility(View.VISIBLE);
			mNoPluginsMsg.setVisibility(View.VISIBLE);
			mProgressView.setVisibility(View.GONE);
			hideRefreshProgess();
		
	}
	/**
	 * The full-screen progress view appears only when no plugins are held yet; a refresh over a
	 * visible list relies on the refresh indicator instead.
	 */
	private void onStartDownload() {
		mNoVideoTxt.setVisibility(View.GONE);
		mNoPluginsMsg.setVisibility(View.GONE);
		if (mPluginData == null || mPluginData.getPluginsList() == null || mPluginData.getPluginsList().size() == 0) {
				mProgressView.setVisibility(View.VISIBLE);			
		}
	}
	class Downloader extends MetaCheckRequest {
		/**
		 * Set in start and cleared in onResponse, onErrorResponse and onNoMetachanged;
		 * downloadRefresh reads it to avoid a second start.
		 */
		boolean mIsDownloading = false;
		public Downloader(String inUrl, String inMeta, IParsable inParsable) {
			super(inUrl, inMeta, inParsable);
		}

		@Override
		public void start() {
			// The flag and the view reset are set before super.start, so they are already in place
			// when the request begins.
			mIsDownloading = true;
			onStartDownload();
			super.start();
		}
		
		@Override
		public void onResponse(IParsable response) {
			mPluginData = ((PluginsData) response);
			handleDataRecieved(false, mPluginData);
			mIsDownloading = false;
		}
		
		@Override
		public void onErrorResponse(VolleyError error) {
			mIsDownloading = false;
			
			// Four outcomes: network up with plugins held hides the indicator quietly; network up
			// with none shows the error; no network with none shows the error; no network with
			// plugins shows a "NO Network" toast and hides the indicator.
			boolean isNetworkAvaiable = Util.isNetworkAvaiable();
			if (isNetworkAvaiable) {
				if (mPluginData != null
						&& mPluginData.getPluginsList() != null
						&& mPluginData.getPluginsList().size() != 0) {
					hideRefreshProgess();
				}else{
					showError();
				}
			} else {
				if (mPluginData == null
						|| mPluginData.getPluginsList() == null
						|| mPluginData.getPluginsList().size() == 0) {
					showError();
				}else{
					Util.showToast(getActivity(), "NO Network");
					hideRefreshProgess();
				}
			}
		}
		
		@Override
		public void onNoMetachanged() {
			// Leaves the list untouched; only the flag and the refresh indicator change, so
			// whatever is on screen stays.
			mIsDownloading = false;
			hideRefreshProgess();
		}
		
		@Override
		public boolean onResponseCached(IParsable inParsable) {
			// Cached data is adopted only when nothing is held yet, so it never replaces a list
			// already received; a value that is not PluginsData is ignored.
			if (inParsable != null && mPluginData == null) {
				if (inParsable instanceof PluginsData) {
					mPluginData = (PluginsData) inParsable;
				}
			}
			// Returns false when there is no usable list, and true after showing the list with
			// isFromCache set.
			if (mPluginData == null
					|| mPluginData.getPluginsList() == null
					|| mPluginData.getPluginsList().size() <= 0) {
				return false;
			} else {
				handleDataRecieved(true, mPluginData);
			}
			return true;
		}
	}

	private void hideRefreshProgess() {
		mRefreshIndicator.setVisibility(View.GONE);
	}
	private void showRefreshView() {
		mRefreshIndicator.setVisibility(View.VISIBLE);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PluginApp item = mPluginsAdapter.getItem(position);
		LauncherUtils.launchBrowser(getActivity(),item.getUrl());
	}
}
