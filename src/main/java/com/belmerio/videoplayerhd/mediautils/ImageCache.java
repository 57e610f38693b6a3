/*
 * Keeps a map from image URL to weakly held bitmaps and sends cache misses to one background
 * DownloadThread. getImage answers from the map, or returns null after queueing the Downloadable.
 * setBitmap fills the map. Both fields are static and shared by every caller; whichever of
 * getImage or setBitmap runs first creates the map.
 */
package com.belmerio.videoplayerhd.mediautils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belmerio.videoplayerhd.callbacks.Downloadable;
import com.belmerio.videoplayerhd.thread.DownloadThread;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageCache
{
    /**
     * The collector may reclaim a weakly held bitmap; a cleared entry then reads as a miss and
     * triggers another download.
     */
    private static HashMap<String,WeakReference<Bitmap>> smCachedImages;
    private static DownloadThread smDownloadThread;
    
    public static Bitmap getImage(Context inContext, Downloadable inDownloadable)
    {
        Bitmap image = null;
        if (smCachedImages == null)
        {
            smCachedImages = new HashMap<String, WeakReference<Bitmap>>();
        }
        
        String imgUrl = inDownloadable.getUrl();
        
        // A null or empty URL returns null and queues nothing.
        if (TextUtils.isEmpty(imgUrl) == false)
        {
            WeakReference<Bitmap> bitMapRef = smCachedImages.get(imgUrl);
            if (bitMapRef != null && bitMapRef.get() !=null )
            {
                image = bitMapRef.get();
            }
            else
            {
                setImgInThread(inContext, inDownloadable);
            }
        }
        
        return image;
    }
    
    private static void setImgInThread(final Context inContext, Downloadable inDownloadable)
    {
        try
        {
            // A new thread starts only when none exists or the last one has finished. Otherwise
            // addItem hands the item to the running thread.
            if (smDownloadThread == null || smDownloadThread.isAlive() == false)
            {
                smDownloadThread = new DownloadThread(inContext, inDownloadable);
                smDownloadThread.start();
            }
            else
            {
                if (smDownloadThread != null)
                    smDownloadThread.addItem(inDownloadable);
            }
        }
        catch (Exception e)
        {
            
        }
    }
    
    public static void stopThead()
    {
        // This only drops the reference; a running thread keeps running, and the next miss starts
        // a new one.
        smDownloadThread = null;
    }

    public static void setBitmap(String inUrl, Bitmap inBitmap)
    {
        if (smCachedImages == null)
        {
            smCachedImages = new HashMap<String, WeakReference<Bitmap>>();
        }

        if (inUrl != null)
        {
            // A null bitmap is stored as a reference whose get() is null, which getImage treats as
            // a miss.
            smCachedImages.put(inUrl, new WeakReference<Bitmap>(inBitmap));
        }
    }
    
    public static void stopThumbCreation()
    {
        if (smDownloadThread != null && smDownloadThread.isAlive())
        {
            smDownloadThread.stopThread();
        }
    }    
}
