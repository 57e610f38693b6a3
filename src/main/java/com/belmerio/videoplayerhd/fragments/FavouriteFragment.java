/*
 * Shows the user's saved favourites in a grid and reloads them from the database each time the
 * fragment resumes or the refresh menu item is picked. onViewCreated binds the views and builds
 * the adapter on the shared CommentsDataSource instance. refresh hands this fragment to a
 * GetAllFavourateInfoTask as its listener. onFavDataObtained pushes the returned list into the
 * adapter and sets the empty text and indicators, while a tapped item is passed to LauncherUtils.
 */
package com.belmerio.videoplayerhd.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.adapter.FavVideosAdaper;
import com.belmerio.videoplayerhd.db.CommentsDataSource;
import com.belmerio.videoplayerhd.entity.FavourateInfo;
import com.belmerio.videoplayerhd.mediautils.IFavourateDBListner;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.tasks.GetAllFavourateInfoTask;

import java.util.ArrayList;

public class FavouriteFragment extends Fragment implements IFavourateDBListner, AdapterView.OnItemClickListener {

    private FavVideosAdaper mFavVideoAdapter;
    private View mProgressView;
    protected CommentsDataSource databaseHelper;
    protected TextView mNoVideoTxt;
    private View mRefreshIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment gets no onOptionsItemSelected calls, so the refresh action
        // would never reach it.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
        case R.id.action_refresh:
            refresh();
            isHandled = true;
            break;

        default:
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    /**
     * Does nothing while the fragment is detached from an activity; otherwise it starts a new load
     * whose result arrives in onFavDataObtained.
     */
    protected void refresh() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            new GetAllFavourateInfoTask(this, databaseHelper).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

        super.onViewCreated(rootView, savedInstanceState);

        GridView mediaList = (GridView) rootView.findViewById(R.id.gridview);
        mProgressView = rootView.findViewById(R.id.progess_indicator);
        mNoVideoTxt = (TextView) rootView.findViewById(R.id.no_videos);
        mRefreshIndicator = rootView.findViewById(R.id.refresh_indicator);

        setNoFavText();

        // Set here, and onViewCreated runs before onResume, so the first refresh already passes a
        // non-null helper to the task.
        databaseHelper = CommentsDataSource.getInstance();
        mFavVideoAdapter = new FavVideosAdaper(getActivity(), R.layout.video_list_item, databaseHelper, this);

        mediaList.setAdapter(mFavVideoAdapter);
        mediaList.setOnItemClickListener(this);
    }

    protected void setNoFavText() {
        mNoVideoTxt.setText(R.string.no_favourite_selected);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onFavDataObtained(ArrayList<FavourateInfo> result) {
        try {
            mFavVideoAdapter.setData(result);
            mFavVideoAdapter.notifyDataSetChanged();

            if (result == null || result.isEmpty()) {
                mNoVideoTxt.setVisibility(View.VISIBLE);
            } else {
                mNoVideoTxt.setVisibility(View.GONE);
            }

            mProgressView.setVisibility(View.GONE);
            mRefreshIndicator.setVisibility(View.GONE);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FavourateInfo curFavItem = mFavVideoAdapter.getItem(position);
        LauncherUtils.handleFavButtonClick(getActivity(), curFavItem);
    }

}
