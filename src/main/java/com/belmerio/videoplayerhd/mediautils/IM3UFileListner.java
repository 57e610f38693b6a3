/*
 * Callback that delivers a list of M3UFile entries to a listener.
 */
package com.belmerio.videoplayerhd.mediautils;

import com.belmerio.videoplayerhd.entity.M3UFile;

import java.util.ArrayList;

public interface IM3UFileListner
{
    public void onFilesObtained(ArrayList<M3UFile> inData);
}
