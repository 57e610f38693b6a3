package com.belmerio.videoplayerhd.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.belmerio.videoplayerhd.R;

import io.vov.vitamio.videoview.OnLockedListner;

/**
 * The players' media controller: Android's controller with a row of extra buttons above its own
 * (layout cycle, lock and favourite). While locked it does not show; showing and hiding it tells the
 * listener to show or hide the system navigation.
 */
public class HWMediaController extends MediaController {

    private OnLockedListner mLockedListner;
    private boolean mIsLocked;
    private View mExtrasView;

    public HWMediaController(Context inContext) {
        super(inContext);
    }

    public void setControlLockedListner(OnLockedListner inListner) {
        mLockedListner = inListner;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setUnlocked() {
        mIsLocked = false;
    }

    /**
     * The base class rebuilds its views on every call (the video view calls it again for each new
     * video), so the extras, inflated once, are added back whenever they are not in its current
     * view: as the first row of that vertical LinearLayout, so they cover none of its buttons.
     */
    @Override
    public void setAnchorView(View inView) {
        super.setAnchorView(inView);
        if (mExtrasView == null)
            mExtrasView = createExtras();
        ViewGroup controls = (ViewGroup) getChildAt(0);
        if (mExtrasView.getParent() != controls) {
            if (mExtrasView.getParent() instanceof ViewGroup)
                ((ViewGroup) mExtrasView.getParent()).removeView(mExtrasView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            controls.addView(mExtrasView, 0, params);
        }
    }

    /**
     * The layout button needs no listener here: its onClick in the layout calls the activity's
     * changeLayout(View).
     */
    private View createExtras() {
        View extras = LayoutInflater.from(getContext()).inflate(
                R.layout.hw_media_controller_extras, this, false);
        extras.findViewById(R.id.mediacontroller_lock_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mIsLocked = true;
                        hide();
                        if (mLockedListner != null)
                            mLockedListner.onMediaPlayerLocked();
                    }
                });
        extras.findViewById(R.id.mediacontroller_fav_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mLockedListner != null)
                            mLockedListner.onFavouriteClicked(v);
                    }
                });
        return extras;
    }

    @Override
    public void show(int inTimeout) {
        if (mIsLocked)
            return;
        super.show(inTimeout);
        if (mLockedListner != null)
            mLockedListner.onNavigationHidden(true);
    }

    @Override
    public void hide() {
        super.hide();
        if (mLockedListner != null)
            mLockedListner.onNavigationHidden(false);
    }
}
