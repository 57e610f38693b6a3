/*
 * Supplies the five fixed tabs of a ViewPager: video folders, IPTV (M3U) list, favourites, plugins
 * and the user's streams. getItem builds a new fragment for a position and getPageTitle returns
 * its string resource. Positions 0 to 4 have to mean the same tab in both switches.
 */
package com.belmerio.videoplayerhd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.belmerio.videoplayerhd.R;
import com.belmerio.videoplayerhd.VideoPlayerHDApp;
import com.belmerio.videoplayerhd.fragments.FavouriteFragment;
import com.belmerio.videoplayerhd.fragments.M3UFragment;
import com.belmerio.videoplayerhd.fragments.MediaFolderFragment;
import com.belmerio.videoplayerhd.fragments.PluginsFragment;
import com.belmerio.videoplayerhd.fragments.StreamFragment;

public class VideoFilesPagerAdapter extends FragmentPagerAdapter {

    public VideoFilesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The base FragmentPagerAdapter calls this only when it holds no fragment for the position
        // yet, so building a new instance on each call is expected.
        Fragment inFragment = null;

        switch (position) {

        case 0:
            inFragment = new MediaFolderFragment();
            break;
        case 1:
            inFragment = new M3UFragment();
            break;

        case 2:
            inFragment = new FavouriteFragment();
            break;

        case 3:
            inFragment = new PluginsFragment();
            break;

        case 4:
            inFragment = new StreamFragment();
            break;

        // Not reached while getCount returns 5; an out-of-range position falls back to a folders
        // fragment.
        default:
            inFragment = new MediaFolderFragment();
            break;

        }

        return inFragment;

    }

    @Override
    public int getCount() {
        // Raising this needs matching cases in both switches; otherwise the extra tabs show the
        // folders fragment with a title from the base class, which is null.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence stringResValue = null;

        switch (position) {

        case 0:
            stringResValue = VideoPlayerHDApp.getAppString(R.string.all_video_folders);
            break;

        case 1:
            stringResValue = VideoPlayerHDApp.getAppString(R.string.iptv_list);
            break;

        case 2:
            stringResValue = VideoPlayerHDApp.getAppString(R.string.favourite);
            break;

        case 3:
            stringResValue = VideoPlayerHDApp.getAppString(R.string.plugins);
            break;

        case 4:
            stringResValue = VideoPlayerHDApp.getAppString(R.string.your_streams);
            break;

        default:
            stringResValue = super.getPageTitle(position);
        }

        return stringResValue;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-create every page when
        // notifyDataSetChanged is called. FragmentPagerAdapter then reattaches the fragment it
        // already holds for that position instead of calling getItem again.
        return PagerAdapter.POSITION_NONE;
    }
}
