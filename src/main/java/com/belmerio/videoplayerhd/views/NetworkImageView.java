package com.belmerio.videoplayerhd.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belmerio.videoplayerhd.callbacks.Downloadable;

/**
 * An ImageView that knows which url its image belongs to. A bitmap delivered for another url,
 * e.g. after the row was recycled, is ignored.
 */
public class NetworkImageView extends ImageView implements Downloadable
{
    private String mUrl;

    public NetworkImageView(Context context)
    {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setUrl(String inUrl)
    {
        mUrl = inUrl;
    }

    @Override
    public String getUrl()
    {
        return mUrl;
    }

    /**
     * Call on the main thread.
     */
    @Override
    public void setBitmap(String inUrl, Bitmap inBitmap)
    {
        if (inUrl != null && inUrl.equals(mUrl))
        {
            setImageBitmap(inBitmap);
        }
    }
}
