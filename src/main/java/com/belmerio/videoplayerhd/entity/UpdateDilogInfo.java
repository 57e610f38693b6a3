/*
 * Mutable holder for an update notice: version number, title, description, URL and two flags.
 * Every field except the cancellable flag has a setter, so that flag stays as given to the
 * constructor.
 */
package com.belmerio.videoplayerhd.entity;

public class UpdateDilogInfo {
	/**
	 * Filled from the JSON "version" by UpdateDialogData; optInt makes it 0 when absent.
	 */
	private int mCurVersion;
	private String mVersionTitle;
	private String mVersionDesc;
	private String mVersionUrl;
	/**
	 * UpdateDialogData fills this from the JSON "isredirect" value, false when absent.
	 */
	private boolean mIsIgnore;
	/**
	 * UpdateDialogData fills this from the JSON "redirectomarket" value, false when absent.
	 */
	private boolean mIsCancellable;

	public UpdateDilogInfo(int curVersion, String versionTitle, String versionDesc, String versionUrl, boolean isIgnore, boolean isCancellable) {
		mCurVersion = curVersion;
		mVersionTitle = versionTitle;
		mVersionDesc = versionDesc;
		mVersionUrl = versionUrl;
		mIsIgnore = isIgnore;
		mIsCancellable = isCancellable;
	}

	public int getCurVersion() {
		return mCurVersion;
	}

	public void setCurVersion(int mCurVersion) {
		this.mCurVersion = mCurVersion;
	}

	public String getVersionTitle() {
		return mVersionTitle;
	}

	public void setVersionTitle(String mVersionTitle) {
		this.mVersionTitle = mVersionTitle;
	}

	public String getVersionDesc() {
		return mVersionDesc;
	}

	public void setVersionDesc(String mVersionDesc) {
		this.mVersionDesc = mVersionDesc;
	}

	public String getVersionUrl() {
		return mVersionUrl;
	}

	public void setVersionUrl(String mVersionUrl) {
		this.mVersionUrl = mVersionUrl;
	}

	public boolean isIgnore() {
		return mIsIgnore;
	}

	public void setIsIgnore(boolean mIsIgnore) {
		this.mIsIgnore = mIsIgnore;
	}

	public boolean isCancellable() {
		return mIsCancellable;
	}
}
