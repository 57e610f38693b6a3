package com.belmerio.videoplayerhd.mediautils;

import com.belmerio.videoplayerhd.entity.M3UFile;

import java.util.Comparator;

/**
 * Sorts newest first by last-modified time. An exception leaves the result 0.
 */
public class M3UFileSorter implements Comparator<M3UFile>
{

    @Override
    public int compare(M3UFile lhs, M3UFile rhs)
    {
        int result = 0;
        
        try
        {
            result = (lhs.getLastModified() > rhs.getLastModified()) ? -1 : 1;
        }
        catch(Exception e) { }
        
        
        return result;
    }

}
