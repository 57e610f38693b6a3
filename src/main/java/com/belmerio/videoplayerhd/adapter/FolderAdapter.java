/*
 * Lists MediaFolder entries as rows showing the folder name, its video count and a cached
 * thumbnail, and filters them by name. setMediaFolderData puts the same list into both the full
 * and the displayed fields. CustomFilter searches the full list and publishes its matches into the
 * displayed one, which getCount, getItem and getView read. Because filtering never replaces the
 * full list, a later query can widen the results again.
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
import com.belmerio.videoplayerhd.VideoPlayerHDApp;
import com.belmerio.videoplayerhd.entity.MediaFolder;
import com.belmerio.videoplayerhd.mediautils.ImageCache;
import com.belmerio.videoplayerhd.views.NetworkImageView;

import java.util.ArrayList;
import java.util.Locale;

public class FolderAdapter extends ArrayAdapter<MediaFolder> {

	private LayoutInflater mLayoutInflater;
	/**
	 * Rows currently shown; replaced by each filter result.
	 */
	private ArrayList<MediaFolder> mMediaFolderMap;
	/**
	 * Unfiltered source list that every filter pass searches.
	 */
	private ArrayList<MediaFolder> mAllMediaFolderMap;
	/**
	 * Read once when the class loads, then appended after the video count to form each row's
	 * subtitle.
	 */
	private static final String VIDEOS = VideoPlayerHDApp.getAppString(R.string._videos);
	private Filter mFilter;

	public FolderAdapter(Context context, int resource) {
		super(context, resource);
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MediaFolder item = getItem(position);
		FolderAdHolder holder = null;
		if (view == null) {
			// Inflating against the parent without attaching gives the row the parent's layout
			// parameters without adding it to the parent.
			view = mLayoutInflater.inflate(R.layout.video_folder_item, parent, false);
			TextView title = (TextView) view.findViewById(R.id.ml_item_title);
			TextView subTitle = (TextView) view.findViewById(R.id.ml_item_subtitle);
			NetworkImageView thumbNailImg = (NetworkImageView) view.findViewById(R.id.ml_item_thumbnail);
			holder = new FolderAdHolder(title, subTitle, thumbNailImg);
			view.setTag(holder);
		}
		if (holder == null) {
			holder = FolderAdHolder.getHolder(view);
		}
		String folderName = item.getVideoFolderName();
		holder.mTitle.setText(folderName);

		// For example, a folder holding 3 videos gets "3" followed by the VIDEOS text; no
		// separator is inserted here, so any spacing must come from the string resource.
		holder.mSubTitle.setText(item.getVideoList().size() + VIDEOS);

		// The folder's path is the cache key for its thumbnail; a null path or disabled thumbnails
		// give the default drawable instead.
		if (SettingsActivity.isShowThumb(getContext()) && item.getPath() != null) {
			holder.mThumbnail.setUrl(item.getPath());
			Bitmap imgThumb = ImageCache.getImage(getContext(), holder.mThumbnail);
			if (imgThumb != null)
				holder.mThumbnail.setImageBitmap(imgThumb);
			else
				holder.mThumbnail.setImageResource(R.drawable.deafult_folder);

		} else {
			holder.mThumbnail.setImageResource(R.drawable.deafult_folder);
		}
		return view;
	}

	/**
	 * Alternates row backgrounds: even positions such as 0 and 2 get list_bg_second, and odd
	 * positions get list_bg.
	 */
	public static void setBg(View view, int position) {
		if (position % 2 == 0)
			view.setBackgroundResource(R.drawable.list_bg_second);
		else
			view.setBackgroundResource(R.drawable.list_bg);
	}

	@Override
	public MediaFolder getItem(int position) {
		return mMediaFolderMap != null ? mMediaFolderMap.get(position) : null;
	}

	@Override
	public int getCount() {
		return mMediaFolderMap != null ? mMediaFolderMap.size() : 0;
	}

	static class FolderAdHolder {
		public TextView mTitle, mSubTitle;
		public NetworkImageView mThumbnail;

		public FolderAdHolder(TextView title, TextView subTitle, NetworkImageView thumbNailImg) {
			mTitle = title;
			mSubTitle = subTitle;
			mThumbnail = thumbNailImg;
		}

		public static FolderAdHolder getHolder(View view) {
			FolderAdHolder holder = (FolderAdHolder) view.getTag();
			return holder;
		}
	}

	public void setMediaFolderData(ArrayList<MediaFolder> mediaAsFolder) {
		mMediaFolderMap = mediaAsFolder;
		mAllMediaFolderMap = mediaAsFolder;

	}

	public ArrayList<MediaFolder> getMediaFolderMap() {
		return mMediaFolderMap;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so successive queries share one Filter instance.
		if (mFilter == null) {
			mFilter = new CustomFilter();
		}
		return mFilter;
	}

	class CustomFilter extends Filter {
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mMediaFolderMap = (ArrayList<MediaFolder>) results.values;
			notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			ArrayList<MediaFolder> filteredFolders = new ArrayList<MediaFolder>();

			try {
				// With no data or a null query the result is an empty list, so no folders are
				// shown.
				if (mAllMediaFolderMap != null && constraint != null) {
					// The query and each name are lowercased with the English locale, so the
					// substring match ignores case whatever the device locale is; an empty query
					// matches every folder with a non-empty name.
					constraint = constraint.toString().toLowerCase(Locale.ENGLISH);

					for (int i = 0; i < mAllMediaFolderMap.size(); i++) {
						MediaFolder folder = mAllMediaFolderMap.get(i);
						if (!TextUtils.isEmpty(folder.getVideoFolderName())
								&& folder.getVideoFolderName().toLowerCase(Locale.ENGLISH)
										.contains(constraint.toString())) {
							filteredFolders.add(folder);
						}
					}
				}

			} catch (Exception e) {

			}
			results.count = filteredFolders.size();
			results.values = filteredFolders;

			return results;
		}

	}
}
