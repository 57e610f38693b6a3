/*
 * Binds a caller-supplied list of PluginApp entries to list rows, each showing a title, a
 * description and a logo fetched through the shared Volley image loader. setData hands over the
 * list, and getCount and getItem read it directly. setData does not notify observers, so the
 * caller has to refresh the view after giving it new data. Each row's options view stores its
 * position as a tag. The adapter itself is the click listener for all rows, and onClick uses that
 * tag to find the item and open the plugin popup for its URL.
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
import com.belmerio.videoplayerhd.entity.PluginApp;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.volley.VolleySingleton;

import java.util.ArrayList;

/**
 * Rows come from mPluginsList set through setData. The storage of the base ArrayAdapter is never
 * filled, since getItem and getCount are overridden.
 */
public class PluginsAdapter extends ArrayAdapter<PluginApp> implements View.OnClickListener{

    /**
     * Created once from the constructor's context and reused for every newly inflated row.
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Null until setData runs; until then getCount reports 0 and getItem returns null. The adapter
     * holds the caller's list itself, so later edits to that list show up on the next refresh.
     */
    private ArrayList<PluginApp> mPluginsList;

    public PluginsAdapter(Context context, int resource) {
        super(context, resource);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final PluginApp item = getItem(position);
        // Stays null when a recycled row is passed in, which sends the code to the tag lookup
        // below instead of finding the child views again.
        PluginsHolder holder = null;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_player_plugins, parent, false);

            final TextView title = (TextView) convertView.findViewById(R.id.txtview_title);
            final TextView description = (TextView) convertView.findViewById(R.id.txtview_description);
            final ImageView logo = (ImageView) convertView.findViewById(R.id.imgview_logo);
            final View options = convertView.findViewById(R.id.ll_options_more);
            holder = new PluginsHolder(title, description, logo, options);
            convertView.setTag(holder);
        }

        if (holder == null) {
            holder = (PluginsHolder) convertView.getTag();
        }

        holder.mTitle.setText(item.getTitle());
        holder.mDesc.setText(item.getDescription());
        // Set again on every bind, because a recycled row's options view still carries the
        // position of the item it showed before; onClick relies on this tag to pick the right
        // item.
        holder.mViewOp.setTag(position);
        holder.mViewOp.setOnClickListener(this);
        final String logoUrl = item.getLogoUrl();

        // A null or empty URL shows the default image directly. Otherwise Volley shows the default
        // image while loading and again if the load fails. A recycled row first cancels the load
        // of its previous item, so that logo can't land on this one.
        if (holder.mLogoRequest != null) {
            holder.mLogoRequest.cancelRequest();
        }
        if (!TextUtils.isEmpty(logoUrl)) {
            holder.mLogoRequest = VolleySingleton.getInstance().getImageLoader().get(logoUrl,
                                ImageLoader.getImageListener(holder.mLogo,
                                R.drawable.default_image,
                                R.drawable.default_image));
        } else {
            holder.mLogo.setImageResource(R.drawable.default_image);
        }

        return convertView;
    }

    /**
     * Caches a row's child views together with its pending logo request. The request outlives a
     * single bind so that the next bind of the same row can cancel it.
     */
    static class PluginsHolder {

        public TextView mTitle;
        public TextView mDesc;
        public ImageView mLogo;
        public View mViewOp;
        /**
         * Null until the row first binds an item with a logo URL; after a bind with an empty URL
         * it still points at the last, already cancelled, request.
         */
        public ImageLoader.ImageContainer mLogoRequest;

        public PluginsHolder(TextView title, TextView desc, ImageView logo, View options) {
            mTitle = title;
            mDesc = desc;
            mLogo = logo;
            mViewOp = options;
        }
    }

    @Override
    public PluginApp getItem(int position) {
        // The position must lie within the list; an out-of-range index throws
        // IndexOutOfBoundsException from ArrayList.
        return mPluginsList != null ? mPluginsList.get(position) : null;
    }

    public void setData(ArrayList<PluginApp> list) {
        this.mPluginsList = list;
    }

    @Override
    public int getCount() {
        return mPluginsList != null ? mPluginsList.size(): 0;
    }

    @Override
    public void onClick(View v) {
        // The Integer tag set in getView, unboxed; e.g. the third row's options view carries 2.
        int pos = (Integer) v.getTag();
        PluginApp item = getItem(pos);
        LauncherUtils.showPluginsPopup(getContext(), v, item.getUrl());
    }
}
