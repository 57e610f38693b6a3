/*
 * Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView). Ad services are not
 * rebuilt here: the view takes no room and loadAd shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context inContext) {
		super(inContext);
		setVisibility(View.GONE);
	}

	public void loadAd(AdRequest inRequest) {
	}
}
