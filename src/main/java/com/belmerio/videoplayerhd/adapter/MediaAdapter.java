/*
 * Lists VideoFile entries with a title and cached thumbnail, filters them by name, and opens a
 * video popup from each row. setAllFiles fills both the full and the displayed list. CustomFilter
 * searches the full list and publishes matches into the displayed one, which getCount, getItem,
 * getView and getAllItems read. MediaHolder, also used by FavVideosAdaper, makes the options view
 * visible when it is built, and getView tags that view with the row position so onClick can find
 * the tapped item.
 */
package com.belmerio.videoplayerhd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.SettingsActivity;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.mediautils.ImageCache;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.views.NetworkImageView;

import java.util.ArrayList;

public class MediaAdapter extends ArrayAdapter<VideoFile> implements View.OnClickListener {
	private LayoutInflater mLayoutInflater;
	/**
	 * Rows currently shown; replaced by each filter result.
	 */
	private ArrayList<VideoFile> mFileArray;
	/**
	 * Unfiltered list that every filter pass searches.
	 */
	private ArrayList<VideoFile> mAllFilesData;

	/**
	 * Set by setItsFolderList and returned by isFolderList; no other code in this class reads it.
	 */
	private boolean mIsFolderList;
	private CustomFilter mFilter;
	private CommentsDataSource mDatabaseSource;

	public MediaAdapter(Context context, int resource, CommentsDataSource inDatabaseSource) {
		super(context, resource);
		mLayoutInflater = LayoutInflater.from(context);
		mDatabaseSource = inDatabaseSource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MediaHolder tag = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.video_list_item, null);
			TextView title = (TextView) convertView.findViewById(R.id.ml_item_title);
			View options = convertView.findViewById(R.id.ll_options_more);
			NetworkImageView thumbNailImg = (NetworkImageView) convertView.findViewById(R.id.ml_item_thumbnail);
			tag = new MediaHolder(title, thumbNailImg, options);
			convertView.setTag(tag);
		}
		if (tag == null) {
			tag = (MediaHolder) convertView.getTag();
		}

		VideoFile item = getItem(position);
		tag.mViewOp.setTag(position);
		tag.mViewOp.setOnClickListener(this);
		NetworkImageView thumbNailImg = tag.mNetImg;
		if (SettingsActivity.isShowThumb(getContext())) {
			// The video's own path is the thumbnail cache key; when no cached bitmap comes back,
			// the default drawable is shown.
			thumbNailImg.setUrl(item.getPath());
			Bitmap imgThumb = ImageCache.getImage(getContext(), thumbNailImg);
			if (imgThumb != null)
				thumbNailImg.setImageBitmap(imgThumb);
			else
				thumbNailImg.setImageResource(R.drawable.deafult_folder);
		} else {
			thumbNailImg.setImageResource(R.drawable.deafult_folder);
		}

		tag.mTxtTitle.setText(item.getName());

		return convertView;
	}

	static class MediaHolder {
		public TextView mTxtTitle;
		public View mViewOp;
		public NetworkImageView mNetImg;

		public MediaHolder(TextView title, NetworkImageView thumbNailImg, View options) {
			mTxtTitle = title;
			mNetImg = thumbNailImg;
			mViewOp = options;
			// Each new row of MediaAdapter and FavVideosAdaper has its options view passed through
			// setOptionsVisible exactly once, here.
			Util.setOptionsVisible(options);
		}

	}

	@Override
	public int getCount() {
		return mFileArray != null ? mFileArray.size() : 0;
	}

	@Override
	public VideoFile getItem(int position) {
		// Returns null for a position at or past the end, for example position 5 in a 5-item list,
		// and also when no list is set.
		return mFileArray != null ? mFileArray.size() > position ? mFileArray.get(position) : null : null;
	}

	public void setAllFiles(ArrayList<VideoFile> inFileArray) {
		mAllFilesData = inFileArray;
		mFileArray = inFileArray;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new CustomFilter();
		}
		return mFilter;
	}

	class CustomFilter extends Filter {
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mFileArray = (ArrayList<VideoFile>) results.values;
			notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<VideoFile> filteredFiles = new ArrayList<VideoFile>();

			try {
				// A null list or null query yields an empty result that hides every row; an empty
				// query keeps every file with a non-empty name.
				if (mAllFilesData != null && constraint != null) {
					// Unlike FolderAdapter, lowercasing here uses the default locale, so case
					// folding follows the device's language settings.
					constraint = constraint.toString().toLowerCase();

					for (int i = 0; i < mAllFilesData.size(); i++) {
						VideoFile file = mAllFilesData.get(i);
						if (!TextUtils.isEmpty(file.getName())
								&& file.getName().toLowerCase().contains(constraint.toString())) {
							filteredFiles.add(file);
						}
					}
				}

			} catch (Exception e) {

			}
			results.count = filteredFiles.size();
			results.values = filteredFiles;

			return results;
		}

	}

	public void setItsFolderList(boolean b) {
		mIsFolderList = b;
	}

	public boolean isFolderList() {
		return mIsFolderList;
	}

	/**
	 * Returns the displayed, possibly filtered list rather than the full one; onClick passes it on
	 * to the popup.
	 */
	public ArrayList<VideoFile> getAllItems() {
		return mFileArray;
	}

	@Override
	public void onClick(View v) {
		final int pos = (Integer) v.getTag();
		final VideoFile curItem = getItem(pos);
		FavourateInfo favItem = LauncherUtils.getFavItem(curItem);

		// Passes the subtitle path as the third argument, the video path as both the fourth and
		// tenth, and also the displayed list and true.
		LauncherUtils.showVideoPopUp(v, getContext(), curItem.getSubTitlePath(), curItem.getPath(), pos, getAllItems(),
				mDatabaseSource, favItem, true, curItem.getPath(), curItem.getName());
	}

}
