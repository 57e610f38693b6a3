package com.belmerio.videoplayerhd.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belmerio.videoplayerhd.callbacks.Downloadable;
import com.belmerio.videoplayerhd.mediautils.FileUtility;
import com.belmerio.videoplayerhd.mediautils.ImageCache;

import java.util.LinkedList;

/**
 * Makes video thumbnails for the queued items, one after another. A thumbnail stored earlier in
 * the "thumbs" cache folder is used first; a new one is stored there and read back scaled. Each
 * result goes to ImageCache and, on the main thread, to its item. The thread ends when the queue
 * is empty or stopThread was called.
 */
public class DownloadThread extends Thread
{
    private static final String THUMBS_FOLDER = "thumbs";

    private final Context mContext;
    private final LinkedList<Downloadable> mQueue = new LinkedList<Downloadable>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mIsStopped;

    public DownloadThread(Context inContext, Downloadable inDownloadable)
    {
        // The application context, so a queued item does not keep its screen alive.
        Context appContext = inContext != null ? inContext.getApplicationContext() : null;
        mContext = appContext != null ? appContext : inContext;
        addItem(inDownloadable);
    }

    /**
     * Queues an item; an item already waiting is not queued twice.
     */
    public void addItem(Downloadable inDownloadable)
    {
        if (inDownloadable == null)
        {
            return;
        }
        synchronized (mQueue)
        {
            if (!mQueue.contains(inDownloadable))
            {
                mQueue.add(inDownloadable);
            }
        }
    }

    /**
     * Drops the waiting items; the thread ends after the item in hand.
     */
    public void stopThread()
    {
        mIsStopped = true;
        synchronized (mQueue)
        {
            mQueue.clear();
        }
    }

    @Override
    public void run()
    {
        while (!mIsStopped)
        {
            Downloadable item;
            synchronized (mQueue)
            {
                item = mQueue.poll();
            }
            if (item == null)
            {
                break;
            }

            // The url is read now: a recycled view wants the thumbnail of its current video.
            final String url = item.getUrl();
            if (TextUtils.isEmpty(url))
            {
                continue;
            }

            final Bitmap bitmap = getThumbnail(url);
            if (bitmap == null || mIsStopped)
            {
                continue;
            }

            ImageCache.setBitmap(url, bitmap);
            final Downloadable target = item;
            mMainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    target.setBitmap(url, bitmap);
                }
            });
        }
    }

    private Bitmap getThumbnail(String inPath)
    {
        String fileName = inPath.hashCode() + ".jpg";
        try
        {
            Bitmap stored = FileUtility.getStoredBitmap(mContext, fileName, THUMBS_FOLDER);
            if (stored != null)
            {
                return stored;
            }

            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(inPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (thumb == null)
            {
                return null;
            }

            FileUtility.cacheFile(mContext, thumb, fileName, THUMBS_FOLDER);
            stored = FileUtility.getStoredBitmap(mContext, fileName, THUMBS_FOLDER);
            if (stored != null && stored != thumb)
            {
                thumb.recycle();
                return stored;
            }
            // Storage not mounted: the thumbnail is used as made.
            return thumb;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
