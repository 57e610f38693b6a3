/*
 * Shows VideoStream entries with a title and a logo loaded through Volley, and opens a video popup
 * from each row's options view. For new rows, getView builds a StreamView holder through
 * getViewHolder and stores the row position on the options view. onClick reads that position back,
 * turns the stream into a FavourateInfo and hands both to LauncherUtils.showVideoPopUp.
 */
package com.belmerio.videoplayerhd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.m3u.VideoStream;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.mediautils.Util;
import com.belmerio.videoplayerhd.volley.VolleySingleton;

import java.util.ArrayList;

public class M3uStreamsAdapter extends ArrayAdapter<VideoStream> implements View.OnClickListener {

	private ArrayList<VideoStream> mM3UList;
	private CommentsDataSource mDatabaseSource;
	/**
	 * Layout inflated for every row, taken from the constructor's resource argument; it must
	 * contain the thumbnail, title and options ids that getViewHolder looks up.
	 */
	int itemResourceId;

	public M3uStreamsAdapter(Context context, int resource, CommentsDataSource inDatabaseSource) {
		super(context, resource);
		itemResourceId = resource;
		mDatabaseSource = inDatabaseSource;
	}

	@Override
	public VideoStream getItem(int position) {
		return mM3UList != null ? mM3UList.get(position) : null;
	}

	@Override
	public int getCount() {
		return mM3UList != null ? mM3UList.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// returns the view for a specific item on the list

		View view = convertView;
		StreamView holder = null;

		if (view == null) {
			// if it's not recycled, initialize some attributes
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(itemResourceId, null);

			holder = getViewHolder(view);
			if (holder != null)
				view.setTag(holder);
		}

		// Recycled rows reuse the holder stored in their tag.
		if (holder == null)
			holder = (StreamView) view.getTag();

		VideoStream item = getItem(position);
		// The null check covers getItem returning null while no list is set.
		if (item != null && holder != null) {
			holder.mViewOp.setTag(position);
			holder.mViewOp.setOnClickListener(this);
			holder.titleView.setText(item.getTitle());

			String logoUrl = item.getLogoUrl();
			// A missing or empty logo URL shows the default drawable; otherwise Volley uses that
			// drawable as both placeholder and error image.
			if (!TextUtils.isEmpty(logoUrl)) {
				VolleySingleton.getInstance()
						.getImageLoader()
						.get(logoUrl,
								ImageLoader.getImageListener(holder.imageView, R.drawable.deafult_folder,
										R.drawable.deafult_folder));
			} else {
				holder.imageView.setImageResource(R.drawable.deafult_folder);
			}
		}

		return view;
	}

	private static class StreamView {
		public ImageView imageView;
		public View mViewOp;
		public TextView titleView;

	}

	public StreamView getViewHolder(View parent) {
		StreamView viewHolder = new StreamView();
		viewHolder.imageView = (ImageView) parent.findViewById(R.id.ml_item_thumbnail);
		viewHolder.titleView = (TextView) parent.findViewById(R.id.ml_item_title);
		viewHolder.mViewOp = parent.findViewById(R.id.ll_options_more);
		// Applied once per inflated row, at the moment its holder is built.
		Util.setOptionsVisible(viewHolder.mViewOp);

		return viewHolder;
	}

	public void setData(ArrayList<VideoStream> videos) {
		mM3UList = videos;
	}

	@Override
	public void onClick(View v) {
		final int pos = (Integer) v.getTag();
		final VideoStream item = getItem(pos);
		FavourateInfo curItem = LauncherUtils.getFavItem(item);

		// Unlike MediaAdapter, this passes null where that adapter passes its item list and false
		// where it passes true, and supplies the logo URL as both the third and the tenth
		// argument.
		LauncherUtils.showVideoPopUp(v, getContext(), item.getLogoUrl(), item.getPath(), pos, null, mDatabaseSource,
				curItem, false, item.getLogoUrl(), item.getTitle());
	}

}
