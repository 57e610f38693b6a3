/*
 * Shows the user's saved streams, each row with the stream name in capitals, its URL and an
 * options view. Rows come from mFileList, which starts empty and can be grown with addNewStream,
 * shrunk with deleteElement or replaced with setStreamsData. None of these notify observers, so
 * the caller must refresh the list view afterwards. A click on a row's options view passes the
 * item, its position, the data source, this adapter and the streams layout on to
 * LauncherUtils.showStreamsPopup.
 */
package com.belmerio.videoplayerhd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.StreamInfo;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.mediautils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StreamListAdapter extends ArrayAdapter<StreamInfo> implements View.OnClickListener{

    /**
     * Starts as an empty list, so getCount is 0 before any data arrives. After setStreamsData the
     * adapter edits the caller's list in place through addNewStream and deleteElement.
     */
    List<StreamInfo> mFileList = new ArrayList<StreamInfo>();
    /**
     * Not used for display; only passed on to the popup in onClick, together with the streams
     * layout below.
     */
    private CommentsDataSource mDatasource;
    private View mStreamsLayout;

    public StreamListAdapter(Context context, int textViewResourceId, List<StreamInfo> values,  View inStreamsLayout, CommentsDataSource inDatasource) {
        super(context, textViewResourceId);
        mStreamsLayout = inStreamsLayout;
        mDatasource = inDatasource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Stays null for a recycled row, which then takes its holder from the tag set when that
        // row was first inflated.
        StreamHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.aqua_stream_list_element, parent, false);

            final TextView fileName = (TextView) convertView.findViewById(R.id.txt_stream_name);
            final TextView fileUrl = (TextView) convertView.findViewById(R.id.txt_stream_url);
            final View options = convertView.findViewById(R.id.ll_options_more);

            holder = new StreamHolder(fileName, fileUrl, options);
            convertView.setTag(holder);
        }

        if (holder == null) {
            holder = (StreamHolder) convertView.getTag();
        }

        final StreamInfo fileElement = getItem(position);
        TextView fileName = holder.mfileName;
        TextView fileUrl = holder.mfileUrl;
        holder.mViewOp.setTag(position);
        holder.mViewOp.setOnClickListener(this);

        // Locale.ENGLISH keeps upper-casing independent of the device language; e.g. "tv1" becomes
        // "TV1" everywhere, whereas a Turkish locale would map "i" to the dotted capital "İ".
        fileName.setText(fileElement.getName().toUpperCase(Locale.ENGLISH));
        fileUrl.setText(fileElement.getUrl());

        return convertView;
    }

    static class StreamHolder {

        public TextView mfileName;
        public TextView mfileUrl;
        public View mViewOp;

        public StreamHolder(TextView fileName, TextView fileUrl, View options) {
            mfileName = fileName;
            mfileUrl = fileUrl;
            mViewOp = options;

            // Runs once for each newly inflated row, not on every rebind of a recycled one.
            Util.setOptionsVisible(options);
        }
    }

    @Override
    public StreamInfo getItem(int position) {
        // The position must lie within the list; otherwise ArrayList throws
        // IndexOutOfBoundsException.
        return mFileList == null ? null: mFileList.get(position);
    }

    @Override
    public int getCount() {
        return mFileList == null ? 0: mFileList.size();
    }

    public void addNewStream(StreamInfo inStreamInfo) {
        mFileList.add(inStreamInfo);
    }

    /**
     * The int argument selects List.remove(int), which removes by index, not by element; an index
     * outside the list throws.
     */
    public void deleteElement(int elementIndex) {
        if (mFileList != null) {
            mFileList.remove(elementIndex);
        }
    }


    public void setStreamsData(List<StreamInfo> streamElements) {
        this.mFileList = streamElements;
    }

    @Override
    public void onClick(View v) {
        // Reads the position tag written in getView; the same position is handed to the popup so
        // it can address the row.
        int pos = (Integer) v.getTag();
        StreamInfo listElement = getItem(pos);
        LauncherUtils.showStreamsPopup(getContext(), v, listElement, mDatasource, pos, this, mStreamsLayout);
    }
}
