package com.belmerio.videoplayerhd.callbacks;

import android.graphics.Bitmap;

/**
 * For items whose image is fetched by the URL they return.
 */
public interface Downloadable {

    /**
     * @return the url identifying the image to download
     */
    String getUrl();

    /**
     * Called when image is downloaded.
     * @param url: The url used to download this bitmap
     * @param bitmap: The image downloaded
     */
    void setBitmap(String url, Bitmap bitmap);
}
