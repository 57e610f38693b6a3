/*
 * Holds the title, description, link and logo link of one listed plugin, set once in the
 * constructor; title and description are returned typed as CharSequence.
 */
package com.belmerio.videoplayerhd.entity;

public class PluginApp {
	
	private String mTitle;
	private String mDescr;
	private String mUrl;
	private String mLogoUrl;

	public PluginApp(String inTitle, String desc, String url, String logoUrl) {
		mTitle = inTitle;
		mDescr = desc;
		mUrl = url;
		mLogoUrl = logoUrl;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public CharSequence getDescription() {
		return mDescr;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public String getUrl() {
		return mUrl;
	}

}
