package com.belmerio.videoplayerhd.m3u;

/**
 * One stream of an M3U playlist: its title, its URL and its logo URL (null when the playlist
 * gives none). All fixed at construction.
 */
public class VideoStream {
	private String mTitle;
	private String mPath;
	private String mLogoUrl;

	public VideoStream(String inTitle, String inPath, String inLogoUrl) {
		mTitle = inTitle;
		mPath = inPath;
		mLogoUrl = inLogoUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPath() {
		return mPath;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}
}
