/*
 * Declares three callbacks for implementers: player locked, favourite clicked, navigation hidden.
 */
package io.vov.vitamio.videoview;

import android.view.View;

public interface OnLockedListner {
    void onMediaPlayerLocked();
    void onFavouriteClicked(View view);
    void onNavigationHidden(boolean showNavigation);
}
