package com.belmerio.videoplayerhd;

import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belmerio.videoplayerhd.adapter.MediaAdapter;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.MediaFolder;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The videos of one folder in a searchable grid. The folder comes as a Serializable extra under
 * EXTRA_MEDIA_FOLDER; tapping a video plays it with the displayed list.
 */
public class MediaFolderFilesActivity extends AdmobActionbarActivity implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener {

	/**
	 * Extra holding the MediaFolder to show.
	 */
	public static final String EXTRA_MEDIA_FOLDER = "media_folder";

	private MediaAdapter mAdapter;
	private TextView mNoVideosTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediafolder_files);

		MediaFolder folder = null;
		Serializable extra = getIntent().getSerializableExtra(EXTRA_MEDIA_FOLDER);
		if (extra instanceof MediaFolder) {
			folder = (MediaFolder) extra;
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (folder != null && folder.getVideoFolderName() != null) {
				actionBar.setTitle(folder.getVideoFolderName());
			}
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mAdapter = new MediaAdapter(this, R.layout.video_list_item, CommentsDataSource.getInstance());
		mAdapter.setItsFolderList(true);
		ArrayList<VideoFile> videos = folder != null ? folder.getVideoList() : null;
		mAdapter.setAllFiles(videos);

		GridView mediaList = (GridView) findViewById(R.id.gridview);
		mediaList.setAdapter(mAdapter);
		mediaList.setOnItemClickListener(this);

		// The list is already known, so there is nothing to wait for.
		findViewById(R.id.progess_indicator).setVisibility(View.GONE);
		findViewById(R.id.txt_help).setVisibility(View.GONE);

		mNoVideosTxt = (TextView) findViewById(R.id.no_videos);
		mNoVideosTxt.setText(R.string.no_video_folders);
		if (videos == null || videos.isEmpty()) {
			mNoVideosTxt.setVisibility(View.VISIBLE);
		} else {
			mNoVideosTxt.setVisibility(View.GONE);
		}

		loadAds();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		SupportMenuItem searchMenuItem = (SupportMenuItem) menu.findItem(R.id.action_search);
		if (searchMenuItem != null) {
			searchMenuItem.setSupportOnActionExpandListener(this);
			SearchView searchView = (SearchView) searchMenuItem.getActionView();
			if (searchView != null) {
				searchView.setOnQueryTextListener(this);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Plays the tapped video with the displayed (possibly filtered) list, in the hardware player
	 * when that setting is on; the same arguments as Open in the video popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoFile item = mAdapter.getItem(position);
		if (item == null) {
			return;
		}
		if (SettingsActivity.isHardwareDecoding(this)) {
			LauncherUtils.launchHWPlayer(this, item.getSubTitlePath(), item.getPath(), position,
					mAdapter.getAllItems(), item.getPath(), item.getName());
		} else {
			LauncherUtils.launchVitamioPlayer(this, item.getSubTitlePath(), item.getPath(), position,
					mAdapter.getAllItems(), item.getPath(), item.getName());
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (mAdapter != null) {
			mAdapter.getFilter().filter(newText);
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Closing the search shows every video again.
		if (mAdapter != null) {
			mAdapter.getFilter().filter("");
		}
		return true;
	}
}
