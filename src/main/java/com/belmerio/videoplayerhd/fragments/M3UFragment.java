/*
 * Lists the M3U playlist files found by a background M3UDownloaderThread and opens the one the
 * user taps. onViewCreated builds the grid and adapter and starts the first load, and the refresh
 * menu item starts later ones. The thread reports back through onFilesObtained, which posts the
 * adapter and view updates with runOnUiThread. mM3uDownloader is the handle on the running thread
 * and is what keeps two loads from overlapping.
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
import com.belmerio.videoplayerhd.adapter.M3UAdapter;
import com.belmerio.videoplayerhd.entity.M3UFile;
import com.belmerio.videoplayerhd.mediautils.IM3UFileListner;
import com.belmerio.videoplayerhd.mediautils.LauncherUtils;
import com.belmerio.videoplayerhd.thread.M3UDownloaderThread;

import java.util.ArrayList;

public class M3UFragment extends Fragment implements IM3UFileListner, AdapterView.OnItemClickListener {

    private M3UAdapter mM3UAdapter;
    private View mProgressView;
    private TextView mNoVideoTxt;
    private M3UDownloaderThread mM3uDownloader;
    private TextView mHelpTxt; 
    private View mRefreshIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
        case R.id.action_refresh:
            loadM3UFiles();
            isHandled = true;
            break;

        default:
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_m3ulist_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        GridView mediaList = (GridView) rootView.findViewById(R.id.gridview);
        mProgressView = rootView.findViewById(R.id.progess_indicator);
        mNoVideoTxt = (TextView) rootView.findViewById(R.id.no_videos);
        mHelpTxt = (TextView) rootView.findViewById(R.id.txt_help);
        // The help text is made visible only when no playlists were found; tapping it opens the
        // M3U help through LauncherUtils.
        mHelpTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LauncherUtils.m3uHelp(getActivity());
            }
        });
        mRefreshIndicator = rootView.findViewById(R.id.refresh_indicator);
        mRefreshIndicator.setVisibility(View.VISIBLE);
        mediaList.setOnItemClickListener(this);

        mM3UAdapter = new M3UAdapter(getActivity(), R.layout.list_item_player_plugins);
        mediaList.setAdapter(mM3UAdapter);

        // Must run after the adapter exists, because loadM3UFiles reads the adapter's current list
        // to choose which indicator to show.
        loadM3UFiles();
    }

    private void loadM3UFiles() {
        // A refresh while the previous thread is still alive is ignored, so at most one scan runs
        // and results never arrive from two threads at once.
        if (mM3uDownloader == null || !mM3uDownloader.isAlive()) {
            mM3uDownloader = new M3UDownloaderThread(this);
            mM3uDownloader.start();

            // The empty-state text and help are hidden up front; onFilesObtained shows them again
            // only if the new scan finds nothing.
            mNoVideoTxt.setVisibility(View.GONE);
            mHelpTxt.setVisibility(View.GONE);
            mRefreshIndicator.setVisibility(View.VISIBLE);
            ArrayList<M3UFile> m3uFiles = mM3UAdapter.getAllM3uFiles();
            // The full progress view appears only when nothing is listed yet, such as on the first
            // load. A refresh over an existing list shows just the smaller refresh indicator.
            if (m3uFiles == null || m3uFiles.isEmpty()) {
                mProgressView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFilesObtained(final ArrayList<M3UFile> allM3UFiles) {
        FragmentActivity activity = getActivity();
        // If the fragment has been detached when the scan ends, the result is dropped, since there
        // is no activity to post to.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mM3UAdapter.setM3UFiles(allM3UFiles);
                    mM3UAdapter.notifyDataSetChanged();

                    // Non-empty results need no branch here, because loadM3UFiles hid the empty
                    // text before the scan started.
                    if (allM3UFiles == null || allM3UFiles.isEmpty()) {
                        showNoM3UPresent();
                    }

                    mProgressView.setVisibility(View.GONE);
                    mRefreshIndicator.setVisibility(View.GONE);
                }
            });
        }
    }

    protected void showNoM3UPresent() {
        mNoVideoTxt.setText(R.string.no_m3u_files_detected_in_your_phone_);
        mNoVideoTxt.setVisibility(View.VISIBLE);
        mHelpTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The path and name come from the adapter's list at the tapped position and are passed
            // to the playlist screen.
            M3UFile m3UItem = mM3UAdapter.getItem(position);
            LauncherUtils.launchM3UPlaylistActivity(getActivity(), m3UItem.getPath(), m3UItem.getName());
        } catch (Exception e) {

        }
    }
}
