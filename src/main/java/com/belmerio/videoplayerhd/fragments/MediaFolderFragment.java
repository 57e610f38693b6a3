/*
 * Lists the device's video folders in a searchable grid, filled first from a cache and then from a
 * background scan. getMediaFiles shows any cached folders at once and starts a MediaFolderThraed.
 * That thread sends throttled partial results while scanning and a final result at the end, all
 * through setFolderData. The isCached flag on each call tells setFolderData whether more data may
 * still come, and this decides whether the progress and refresh indicators may be hidden. The
 * search field filters the adapter as its text changes, and onDestroyView detaches the thread from
 * the fragment.
 */
package com.belmerio.videoplayerhd.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.VideoPlayerHDApp;
import com.belmerio.videoplayerhd.adapter.FolderAdapter;
import com.belmerio.videoplayerhd.entity.MediaFolder;
import com.belmerio.videoplayerhd.entity.VideoFile;
import com.belmerio.videoplayerhd.mediautils.IMediaFolderListner;
import com.belmerio.videoplayerhd.mediautils.IPartialResult;
import com.belmerio.videoplayerhd.mediautils.MediaFileComparer;
import com.belmerio.videoplayerhd.mediautils.MediaUtility;

import java.util.ArrayList;
import java.util.Collections;

public class MediaFolderFragment extends Fragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener,
    MenuItemCompat.OnActionExpandListener, IMediaFolderListner {
    private FolderAdapter mAdapter;
    private MediaFolderThraed mThraed;
    private View mProgressView;
    private TextView mNoVideoTxt;
    private View mRefreshIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main, container, false);

        GridView mediaList = (GridView) rootView.findViewById(R.id.gridview);
        mProgressView = rootView.findViewById(R.id.progess_indicator);
        mNoVideoTxt = (TextView) rootView.findViewById(R.id.no_videos);
        mRefreshIndicator = rootView.findViewById(R.id.refresh_indicator);
        // Set before any data arrives, so the message is ready whenever setFolderData finds no
        // folders.
        mNoVideoTxt.setText(R.string.no_video_folders);

        FragmentActivity activity = getActivity();
        // With no activity attached, the adapter is not created and no scan starts.
        if (activity != null) {
            mAdapter = new FolderAdapter(activity, 0);
            mediaList.setAdapter(mAdapter);
            mediaList.setOnItemClickListener(this);
            getMediaFiles(activity);
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
        SupportMenuItem searchMenuItem = (SupportMenuItem) menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            // Collapsing the search action calls onMenuItemActionCollapse, which clears the filter
            // so the full list returns.
            searchMenuItem.setSupportOnActionExpandListener(this);
            SearchView searchView = (SearchView) searchMenuItem.getActionView(); // get the actionview
            if (searchView != null) {
                searchView.setQueryHint(getActivity().getString(R.string.search_folders));
                searchView.setOnQueryTextListener(this);
            }
        }
    }

    private void getMediaFiles(FragmentActivity activity) {
        if (activity != null) {
            // A refresh while a scan thread is alive is ignored, so only one scan feeds
            // setFolderData at a time.
            if (mThraed == null || !mThraed.isAlive()) {
                boolean isCachPresent = false;
                ArrayList<MediaFolder> cachedFolderData = MediaUtility.getCachedFolderData();
                // Cached folders are shown straight away and flagged as cached, so the refresh
                // indicator stays up until the scan finishes.
                if (cachedFolderData != null && !cachedFolderData.isEmpty()) {
                    setFolderData(cachedFolderData, true);
                    isCachPresent = true;
                }

                showProgress(isCachPresent);
                // The cache flag is passed on so the thread skips partial updates that would
                // replace the cached list with a partly scanned one.
                mThraed = new MediaFolderThraed(this, isCachPresent);
                mThraed.start();
            }
        }
    }

    @Override
    public void setFolderData(final ArrayList<MediaFolder> allVideoFiles, final boolean isCached) {
        final FragmentActivity curActivity = getActivity();
        if (curActivity != null) {
            curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setMediaFolderData(allVideoFiles);
                    mAdapter.notifyDataSetChanged();
                    // Progress hides once there is something to show, or on the final result even
                    // when that result is empty. An empty cached or partial result leaves it up,
                    // because the scan may still find folders.
                    if (mProgressView != null && allVideoFiles != null && allVideoFiles.size() > 0) {
                        mProgressView.setVisibility(View.GONE);
                    } else if (mProgressView != null && !isCached) {
                        mProgressView.setVisibility(View.GONE);
                    }

                    if (allVideoFiles == null || allVideoFiles.size() == 0) {
                        if (mNoVideoTxt != null) {
                            mNoVideoTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mNoVideoTxt != null) {
                            mNoVideoTxt.setVisibility(View.GONE);
                        }
                    }

                    // Only the final scan result, with isCached false, ends the refresh; cached
                    // and partial results leave the indicator showing.
                    if (mRefreshIndicator != null && !isCached) {
                        mRefreshIndicator.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showProgress(boolean isCachPresent) {
        // Reads the adapter's current list, which may already hold cached folders set just before
        // this call.
        ArrayList<MediaFolder> allVideoFiles = null;
        if (mAdapter != null) {
            allVideoFiles = mAdapter.getMediaFolderMap();
        }
        // The full progress view appears only when there is no cache and nothing is listed.
        // Otherwise the list stays visible and only the refresh indicator shows that a scan is
        // running.
        if (!isCachPresent && (mProgressView == null || allVideoFiles == null || allVideoFiles.size() <= 0)) {
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            mProgressView.setVisibility(View.GONE);
        }

        if (mRefreshIndicator != null) {
            mRefreshIndicator.setVisibility(View.VISIBLE);
        }
    }

    protected void setRefreshVisibility(Activity activity) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mRefreshIndicator != null) {
                    mRefreshIndicator.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Folder taps are handled by MediaUtility.onItemClick, which receives the raw click
        // arguments.
        MediaUtility.onItemClick(parent, view, position, id);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mAdapter != null && mAdapter.getFilter() != null) {
            mAdapter.getFilter().filter(newText);
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
        case R.id.action_refresh:
            getMediaFiles(getActivity());
            isHandled = true;
            break;

        default:
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    /**
     * Called when the search action collapses, so the query typed there stops narrowing the grid.
     */
    private void clearSearch() {
        if (mAdapter != null && mAdapter.getFilter() != null) {
            mAdapter.getFilter().filter("");
        }
    }

    /**
     * Static, so it holds only the listener, not the fragment. stopThraed clears that listener so
     * later results are dropped; the scan reads it once per call, as it may be cleared meanwhile.
     */
    static class MediaFolderThraed extends Thread implements IPartialResult {
        private volatile IMediaFolderListner mMediaFragment;
        /**
         * Time in milliseconds of the last partial update sent. Starting at 0 lets the first
         * partial result through.
         */
        long prevTime = 0;
        /**
         * True when cached folders are already on screen; partial results are then never sent,
         * only the final one.
         */
        private boolean mIsCachPresent;

        public MediaFolderThraed(IMediaFolderListner inMediaFragment, boolean isCachPresent) {
            this.mMediaFragment = inMediaFragment;
            mIsCachPresent = isCachPresent;
        }

        @Override
        public void run() {
            // Scans on this thread and passes itself so the scan can report partial results
            // through onVideoObtained. The final list goes out flagged as not cached.
            ArrayList<MediaFolder> allVideoFiles = MediaUtility.getMediaFolders(VideoPlayerHDApp.getContext(), this);
            IMediaFolderListner mediaFragment = mMediaFragment;
            if (mediaFragment != null) {
                mediaFragment.setFolderData(allVideoFiles, false);
            }
        }

        @Override
        public boolean onVideoObtained(ArrayList<VideoFile> mediaToScan) {
            boolean isNotifiedActivity = true;
            long time = System.currentTimeMillis();
            IMediaFolderListner mediaFragment = mMediaFragment;
            if (mediaFragment != null) {
                if (!mIsCachPresent) {
                    // At most one partial update is sent per 500 ms. With prevTime 1000, a call at
                    // 1300 is skipped and one at 1501 is sent; a call at exactly 1500 is also
                    // skipped, because the test is strict.
                    if (prevTime + 500 < time) {
                        prevTime = time;

                        if (mediaToScan != null) {
                            // The files collected so far are sorted, grouped into folders and sent
                            // flagged as cached, so the indicators stay up while the scan goes on.
                            // A null list sends nothing.
                            Collections.sort(mediaToScan, new MediaFileComparer());
                            ArrayList<MediaFolder> allVideoFolders = MediaUtility.getVideoFolders(mediaToScan);
                            mediaFragment.setFolderData(allVideoFolders, true);
                        }
                    }
                }
            } else {
                // Returns false only when the listener has been cleared; updates skipped by the
                // throttle or by the cache flag still return true.
                isNotifiedActivity = false;
            }
            return isNotifiedActivity;
        }

        public void stopThraed() {
            mMediaFragment = null;
        }
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        clearSearch();
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mThraed != null && mThraed.isAlive()) {
            mThraed.stopThraed();
        }
        // Dropping the reference lets the next onCreateView start a fresh scan, even while the old
        // thread is still finishing.
        mThraed = null;
    }
}
