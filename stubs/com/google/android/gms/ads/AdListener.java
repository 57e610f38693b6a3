/*
 * Stand-in for the ad service's AdListener (com.google.android.gms.ads). Ad services are not rebuilt
 * here: no ad is ever loaded, so no callback is ever made. Only the members the project calls.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
