/*
 * Immutable record of one saved favourite entry: an id, display name, thumbnail URL, media URL,
 * the time it was inserted and a subtitle path. All are set once in the constructor and only read
 * back through getters.
 */
package com.belmerio.videoplayerhd.entity;

public class FavourateInfo {

	/**
	 * Insertion time is a plain long; nothing here fixes its unit or epoch, so callers decide the
	 * scale.
	 */
	private long mInsertedTime;
	private int mId;
	private String mName;
	private String mThumbUrl;
	private String mUrl;
	private String mSubTitlepath;
	
	
	public FavourateInfo(int inId, String inName, String inThumbUrl, String inUrl, long inInsertedTime, String inSubTitlepath) {
		mId = inId;
		mName = inName;
		mThumbUrl = inThumbUrl;
		mUrl = inUrl;
		mInsertedTime = inInsertedTime;
		mSubTitlepath = inSubTitlepath;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getName(){
		return mName;
	}
	
	public String getThumbUrl() {
		return mThumbUrl;
	}
	
	public String getUrl() {
		return mUrl;
	}

	public long getInsertedTime() {
		return mInsertedTime;
	}
	
	public String getSubTitlePath() {
		return mSubTitlepath;
	}
	

	
}
