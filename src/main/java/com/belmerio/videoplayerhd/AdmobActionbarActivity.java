package com.belmerio.videoplayerhd;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the screens with an action bar that may carry a banner ad in a holder of their layout.
 */
public class AdmobActionbarActivity extends ActionBarActivity {

	public static final String TEST_DEVICE_ID = "TEST_DEVICE_ID";

	/**
	 * Puts the banner into the layout's bottom holder, when the layout has one.
	 */
	protected void loadAds() {
		loadAds(R.id.bottom_ad_holder);
	}

	protected void loadAds(int inHolderId) {
		AdmobAdActivity.showBanner(this, inHolderId);
	}
}
