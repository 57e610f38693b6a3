/*
 * Two callbacks: one delivers MediaFolder lists with a fetched flag, the other an integer mount
 * state.
 */
package com.belmerio.videoplayerhd.mediautils;

import com.belmerio.videoplayerhd.entity.MediaFolder;

import java.util.ArrayList;

public interface IUsbMediaListner
{
    public void setFolderData(ArrayList<MediaFolder> inFolderData, boolean inFetched);
    public void onMountStateChange(int inMountState);
}
