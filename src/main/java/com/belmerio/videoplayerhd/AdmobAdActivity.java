package com.belmerio.videoplayerhd;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Base of the full screen players: no action bar, a banner ad may go into one holder of the layout.
 */
public class AdmobAdActivity extends Activity {

	protected void loadAds(int inHolderId) {
		showBanner(this, inHolderId);
	}

	/**
	 * Puts a banner into the holder with that id, when the activity's layout has one.
	 */
	static void showBanner(Activity inActivity, int inHolderId) {
		ViewGroup holder = (ViewGroup) inActivity.findViewById(inHolderId);
		if (holder != null) {
			AdView adView = new AdView(inActivity);
			holder.addView(adView);
			adView.loadAd(new AdRequest.Builder().addTestDevice(AdmobActionbarActivity.TEST_DEVICE_ID).build());
		}
	}
}
