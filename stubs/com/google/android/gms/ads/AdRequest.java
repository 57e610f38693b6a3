/*
 * Stand-in for the ad service's AdRequest (com.google.android.gms.ads). Ad services are not rebuilt
 * here: nothing is ever fetched with a request.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String inDeviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
