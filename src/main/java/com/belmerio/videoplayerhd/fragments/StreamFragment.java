/*
 * Lists saved streams from CommentsDataSource and plays a tapped stream's URL through
 * LauncherUtils.launchVitamioPlayer. onCreateView builds the adapter and starts DownloadFilesTask,
 * which reads every stream off the UI thread. The task then either fills the adapter or, for a
 * null or empty result, shows the add-streams view with this fragment as its click listener. That
 * view and the add-stream menu item open the same dialog, which gets the data source, the adapter
 * and the add-streams view.
 */
package com.belmerio.videoplayerhd.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.adapter.StreamListAdapter;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.StreamInfo;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;

import java.util.List;

public class StreamFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private View mProgress;
	private StreamListAdapter streamAdapter;
	private CommentsDataSource datasource;
	private View mAddStreams;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// The hint is set only when both the search item and its action view exist, so a menu
		// without them is left as inflated.
		SupportMenuItem searchMenuItem = (SupportMenuItem) menu.findItem(R.id.action_search);
		if (searchMenuItem != null) {
			SearchView searchView = (SearchView) searchMenuItem.getActionView();
			if (searchView != null) {
				searchView.setQueryHint(getActivity().getString(R.string.search_streams));
			}
		}
	
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View view = inflater.inflate(R.layout.aqua_stream_layout, container, false);
		ListView mediaList = (ListView) view.findViewById(R.id.stream_list);
		mProgress = view.findViewById(R.id.progess_indicator);
		datasource = CommentsDataSource.getInstance();
		mAddStreams = view.findViewById(R.id.addstreams);
		// The adapter starts with a null list; the add-streams view and the data source are passed
		// in as well.
		streamAdapter = new StreamListAdapter(getActivity(), 0, null,mAddStreams,datasource);
		mediaList.setAdapter(streamAdapter);
		
		mediaList.setOnItemClickListener(this);
		if (getActivity() != null){
			new DownloadFilesTask().execute(getActivity());
		}
		return view;
	}
	/**
	 * The data source is opened and closed around the read. Any exception yields null, which
	 * onPostExecute treats the same as an empty list.
	 */
	private List<StreamInfo> getAllStreams() {
		List<StreamInfo> listData = null;
		try {
			datasource.open();
			listData = datasource.getAllComments();
			datasource.close();
		} catch (Exception e) {
			listData = null;
		}
		return listData;
	}
	@Override
	public void onClick(View v) {
		showDialog();
	}
	private void showDialog() {
		final AlertDialog dialog = LauncherUtils.showDialog(null, 0, getActivity(), datasource, streamAdapter,mAddStreams);
		dialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		StreamListAdapter adapter = (StreamListAdapter) parent.getAdapter();
		// The item comes from the clicked list's own adapter; its URL and name go to the player.
		StreamInfo item = adapter.getItem(position);
		LauncherUtils.launchVitamioPlayer(getActivity(), null, item.getUrl(), 0, null, null, item.getName());
	}
	private class DownloadFilesTask extends AsyncTask<Context, Integer, List<StreamInfo>> {

		@Override
		protected void onPostExecute(List<StreamInfo> streamInfos) {
			// An empty read and a failed read both show the add-streams prompt instead of filling
			// the adapter.
			if (streamInfos == null || streamInfos.size() == 0){
				mAddStreams.setVisibility(View.VISIBLE);
				mAddStreams.setOnClickListener(StreamFragment.this);
			}else{
				streamAdapter.setStreamsData(streamInfos);	
				streamAdapter.notifyDataSetChanged();
			}
			// The progress view is hidden after every read, whatever the result.
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
	     }
		@Override
		protected List<StreamInfo> doInBackground(Context... params) {
			List<StreamInfo> streamInfos = getAllStreams();
	           return streamInfos;
	     }

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refresh is consumed here without doing anything, so it returns true instead of
			// reaching the superclass.
			break;
		case R.id.action_addstream:
			showDialog();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
		
	}
	
	
}
