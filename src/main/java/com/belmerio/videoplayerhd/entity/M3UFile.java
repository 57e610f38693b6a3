/*
 * Holds a name, path and last-modified value for one file, fixed at construction and read only
 * through getters, with no checks on any argument.
 */
package com.belmerio.videoplayerhd.entity;

public class M3UFile {
	private String mName;
	private String mPath;
	private long mLastModified;
	
	public M3UFile(String inName, String inPath, long inLastModified) {
		mName = inName;
		mPath = inPath;
		mLastModified = inLastModified;
	}

	public String getName() {
		return mName;
	}

	public String getPath() {
		return mPath;
	}

	public long getLastModified() {
		return mLastModified;
	}
}
