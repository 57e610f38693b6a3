/*
 * Callback that delivers a list of MediaFolder entries together with a fetched flag.
 */
package com.belmerio.videoplayerhd.mediautils;

import com.belmerio.videoplayerhd.entity.MediaFolder;

import java.util.ArrayList;

public interface IMediaFolderListner
{
    public void setFolderData(ArrayList<MediaFolder> inData, boolean inFetched);
}
