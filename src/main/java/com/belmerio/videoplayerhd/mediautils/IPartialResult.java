/*
 * Callback that receives a batch of VideoFile entries and returns a boolean to its caller.
 */
package com.belmerio.videoplayerhd.mediautils;

import com.belmerio.videoplayerhd.entity.VideoFile;

import java.util.ArrayList;

public interface IPartialResult
{
    public boolean onVideoObtained(ArrayList<VideoFile> inFiles);
}
