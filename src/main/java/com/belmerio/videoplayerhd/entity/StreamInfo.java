/*
 * Serializable, mutable record of a stream's id, name and URL; each field can be replaced after
 * construction through its setter.
 */
package com.belmerio.videoplayerhd.entity;

import java.io.Serializable;

public class StreamInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -148750817893288061L;
	private int mId;
	private String mName;
	private String mUrl;
	
	public StreamInfo(int inStreamId, String inStreamName, String inStreamUrl) {
		mId = inStreamId;
		mName = inStreamName;
		mUrl = inStreamUrl;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	
}
