/*
 * Shows a list of FavourateInfo entries as rows with a title and thumbnail, and opens a per-row
 * popup menu for launching or removing an entry. setData hands in the list, which getCount and
 * getItem read. getView binds each row through MediaAdapter.MediaHolder and stores the row
 * position on its options view. onClick reads that position back, picks the history or favourites
 * menu by mIsHistory, and on removal starts a FavRemoveTask against the database source before
 * deleting the same index from the in-memory list and refreshing.
 */
package com.belmerio.videoplayerhd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.SettingsActivity;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.mediautils.ImageCache;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.tasks.FavRemoveTask;
import com.belmerio.videoplayerhd.views.NetworkImageView;
import com.belmerio.videoplayerhd.volley.VolleySingleton;

import java.util.ArrayList;

public class FavVideosAdaper extends ArrayAdapter<FavourateInfo> implements View.OnClickListener {

	private LayoutInflater mLayoutInflater;
	/**
	 * Backing list for getCount and getItem; while it is null the adapter reports zero rows.
	 */
	private ArrayList<FavourateInfo> mFavVideoList;
	private CommentsDataSource mDatabaseSource;
	/**
	 * When true, onClick inflates the history menu; otherwise it inflates the favourites menu.
	 */
	private boolean mIsHistory;

	public FavVideosAdaper(Context context, int resource, CommentsDataSource inDatabaseSource, Fragment inCurFagment) {
		super(context, resource);
		mLayoutInflater = LayoutInflater.from(context);
		mDatabaseSource = inDatabaseSource;
	}

	/**
	 * Stores the given list reference itself, so removals made in onClick also change the caller's
	 * list; no notifyDataSetChanged is called here.
	 */
	public void setData(ArrayList<FavourateInfo> result) {
		mFavVideoList = result;
	}

	@Override
	public FavourateInfo getItem(int position) {
		return mFavVideoList != null ? mFavVideoList.get(position) : null;
	}

	@Override
	public int getCount() {
		return mFavVideoList != null ? mFavVideoList.size() : 0;
	}

	private ArrayList<FavourateInfo> getAllItems() {
		return mFavVideoList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MediaAdapter.MediaHolder tag = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.video_list_item, null);
			TextView title = (TextView) convertView.findViewById(R.id.ml_item_title);
			View options = convertView.findViewById(R.id.ll_options_more);
			NetworkImageView thumbNailImg = (NetworkImageView) convertView.findViewById(R.id.ml_item_thumbnail);
			tag = new MediaAdapter.MediaHolder(title, thumbNailImg, options);
			convertView.setTag(tag);
		}
		// Reached for recycled rows, whose holder was attached as the view tag when they were
		// first inflated.
		if (tag == null) {
			tag = (MediaAdapter.MediaHolder) convertView.getTag();
		}

		FavourateInfo item = getItem(position);
		// The position tag is how onClick finds the tapped row; it is rewritten on every bind
		// because recycled views move between positions.
		tag.mViewOp.setTag(position);
		tag.mViewOp.setOnClickListener(this);
		NetworkImageView thumbNailImg = tag.mNetImg;

		String thumbUrl = item.getThumbUrl();
		String url = item.getUrl();

		// With thumbnails turned off in settings, or with no thumbnail URL, the row falls back to
		// the default folder drawable.
		if (SettingsActivity.isShowThumb(getContext()) && !TextUtils.isEmpty(thumbUrl)) {
			// Local files use their own path as thumbnail; remote thumbnails go through Volley
			if (url != null && thumbUrl.equalsIgnoreCase(url)) {
				thumbNailImg.setUrl(thumbUrl);
				Bitmap imgThumb = ImageCache.getImage(getContext(), thumbNailImg);
				if (imgThumb != null)
					thumbNailImg.setImageBitmap(imgThumb);
				else
					thumbNailImg.setImageResource(R.drawable.deafult_folder);
			} else if (!TextUtils.isEmpty(thumbUrl)) {
				// Volley shows the default folder drawable both while the image loads and if
				// loading fails.
				VolleySingleton.getInstance()
						.getImageLoader()
						.get(thumbUrl,
								ImageLoader.getImageListener(thumbNailImg, R.drawable.deafult_folder,
										R.drawable.deafult_folder));
			}
		} else {
			thumbNailImg.setImageResource(R.drawable.deafult_folder);
		}

		tag.mTxtTitle.setText(item.getName());

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The popup is anchored to a child of the tapped options view, so that view's layout must
		// contain view_popup_anchor.
		PopupMenu popup = new PopupMenu(getContext(), v.findViewById(R.id.view_popup_anchor));

		if (mIsHistory)
			popup.getMenuInflater().inflate(R.menu.history_menu_item, popup.getMenu());
		else
			popup.getMenuInflater().inflate(R.menu.fav_menu_item, popup.getMenu());

		// pos is fixed when the menu opens, and the removal cases below delete exactly this index
		// from the list.
		final int pos = (Integer) v.getTag();
		final FavourateInfo curItem = getItem(pos);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.open_app:
					LauncherUtils.handleFavButtonClick(getContext(), curItem);
					break;
				case R.id.remove_from_fav:
					// The database removal runs as a task while the row leaves the list at once;
					// the task's second argument is false here and true for history.
					new FavRemoveTask(mDatabaseSource, false).execute(curItem);
					FavVideosAdaper.this.mFavVideoList.remove(pos);
					notifyDataSetChanged();
					break;
				case R.id.remove_from_history:
					new FavRemoveTask(mDatabaseSource, true).execute(curItem);
					FavVideosAdaper.this.mFavVideoList.remove(pos);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
				return true;
			}
		});
		popup.show();
	}
}
