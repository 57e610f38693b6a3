/*
 * Serializable record of one video with its name, path, parent and subtitle path, all set only in
 * the constructor. MediaFolder reads getPath to choose its thumbnail.
 */
package com.belmerio.videoplayerhd.entity;

import java.io.Serializable;

public class VideoFile implements Serializable{

	private static final long serialVersionUID = -2980522678911439204L;
	
	private String mPath;
	private String mName;
	private String mParent;
	private String mSubTitlePath;
	
	public VideoFile(String inName, String inPath, String inParent, String subTitleStrPath) {
		mName = inName;
		mPath = inPath;
		mParent = inParent;
		mSubTitlePath = subTitleStrPath;
	}

	public String getPath() {
		return mPath;
	}

	public String getName() {
		return mName;
	}
	
	public String getParent() {
		return mParent;
	}
	
	public String getSubTitlePath() {
		return mSubTitlePath;
	}
}
