package com.belmerio.videoplayerhd.mediautils;

import com.belmerio.videoplayerhd.entity.VideoFile;

import java.util.Comparator;

/**
 * Groups files by parent folder, then by name within a folder. Parents match and order
 * case-insensitively. An exception, such as a null parent, gives 0.
 */
public class MediaFileComparer implements Comparator<VideoFile>
{

    @Override
    public int compare(VideoFile lhs, VideoFile rhs)
    {
        int result = 0;
        
        try
        {
            if(lhs.getParent().equalsIgnoreCase(rhs.getParent()))
            {
                result = lhs.getName().compareTo(rhs.getName());
            }
            else
            {
                result = lhs.getParent().compareToIgnoreCase(rhs.getParent());
            }
        }
        catch(Exception e) { }
        
        
        return result;
    }

}
