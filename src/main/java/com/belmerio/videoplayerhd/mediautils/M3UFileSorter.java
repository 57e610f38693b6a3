package com.belmerio.videoplayerhd.mediautils;

import com.belmerio.videoplayerhd.entity.M3UFile;

import java.util.Comparator;

/**
 * Sorts newest first by last-modified time; equal times, or an exception, give 0.
 */
public class M3UFileSorter implements Comparator<M3UFile>
{

    @Override
    public int compare(M3UFile lhs, M3UFile rhs)
    {
        int result = 0;
        
        try
        {
            result = Long.compare(rhs.getLastModified(), lhs.getLastModified());
        }
        catch(Exception e) { }
        
        
        return result;
    }

}
