/*
 * Shows M3UFile entries as rows that hold only a name and the default folder image; setM3UFiles
 * supplies the list that getCount and getItem read, and there are zero rows while it is null.
 */
package com.belmerio.videoplayerhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.entity.M3UFile;
import com.belmerio.videoplayerhd.views.NetworkImageView;

import java.util.ArrayList;

public class M3UAdapter extends ArrayAdapter<M3UFile> {

	private LayoutInflater mLayoutInflater;
	private ArrayList<M3UFile> mAllM3UFiles;

	public M3UAdapter(Context context, int resource) {
		super(context, resource);
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setM3UFiles(ArrayList<M3UFile> allM3UFiles) {
		mAllM3UFiles = allM3UFiles;
	}

	public ArrayList<M3UFile> getAllM3uFiles() {
		return mAllM3UFiles;
	}

	@Override
	public M3UFile getItem(int position) {
		return mAllM3UFiles != null ? mAllM3UFiles.get(position) : null;
	}

	@Override
	public int getCount() {
		return mAllM3UFiles != null ? mAllM3UFiles.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder is kept, so the title and image views are looked up again on every bind.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.video_list_item, null);
		}

		M3UFile item = getItem(position);

		TextView title = (TextView) convertView.findViewById(R.id.ml_item_title);

		NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.ml_item_thumbnail);
		// Every row gets the default drawable; no thumbnail is loaded for these entries.
		imageView.setImageResource(R.drawable.deafult_folder);

		title.setText(item.getName());

		return convertView;
	}
}
