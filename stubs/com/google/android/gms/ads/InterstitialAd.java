/*
 * Stand-in for the ad service's InterstitialAd (com.google.android.gms.ads). Ad services are not
 * rebuilt here: loadAd never loads anything, so isLoaded() stays false and the screens that wait for
 * the ad finish at once, as they do when no ad arrives.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context inContext) {
	}

	public void setAdUnitId(String inAdUnitId) {
	}

	public void setAdListener(AdListener inAdListener) {
	}

	public void loadAd(AdRequest inRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
