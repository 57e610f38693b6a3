/*
 * Serializable group of videos under one folder name. The constructor stores the list and picks as
 * thumbnail the path of the first non-null video with a non-null path, or null if none qualifies;
 * getPath returns that choice. Two folders are equal when their names match ignoring case.
 */
package com.belmerio.videoplayerhd.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MediaFolder implements Serializable{
	private static final long serialVersionUID = 4358418737660057342L;
	
	private String mVideoFolderName;
	private ArrayList<VideoFile> mVideoList;
	private String mThumbPath;
	
	public MediaFolder(String key, ArrayList<VideoFile> list) {
		mVideoFolderName = key;
		mVideoList = list;
		mThumbPath = getRandomVideoPath(mVideoList);
	}
	
	/**
	 * Scans in list order, so for [null, a video with null path, a video at "/x/a.mp4"] it returns
	 * "/x/a.mp4"; a null or empty list gives null.
	 */
	private String getRandomVideoPath(ArrayList<VideoFile> inVideos){
		if(inVideos != null){
			for(int i=0; i<inVideos.size(); i++){
				VideoFile video = inVideos.get(i);
				if(video != null && video.getPath()!= null){
					return video.getPath();
				}
			}
		}
		return null;
	}
	
	public ArrayList<VideoFile> getVideoList(){
		return mVideoList;
	}
	
	public String getVideoFolderName(){
		return mVideoFolderName;
	}
	
	@Override
	public boolean equals(Object o) {
	if (o instanceof MediaFolder) {
		MediaFolder folder = (MediaFolder) o;
		if (folder.getVideoFolderName() != null && mVideoFolderName != null && folder.getVideoFolderName().equalsIgnoreCase(mVideoFolderName)) {
		return true;
		}
	}
	// Other objects, or a null name on either side, fall back to the identity comparison inherited
	// from Object.
	return super.equals(o);
	}

	/**
	 * @return the mThumbPath
	 */
	public String getPath() {
		return mThumbPath;
	}
	
		
	
}
