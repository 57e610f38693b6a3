package com.belmerio.videoplayerhd.volley;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.belmerio.videoplayerhd.VideoPlayerHDApp;

/**
 * The app's one Volley request queue and an ImageLoader on it that keeps recent bitmaps in a small
 * memory cache.
 */
public class VolleySingleton {
	/** How many bitmaps the image cache keeps. */
	private static final int IMAGE_CACHE_SIZE = 40;
	private static VolleySingleton smInstance;
	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleySingleton() {
		mRequestQueue = Volley.newRequestQueue(VideoPlayerHDApp.getContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

			@Override
			public Bitmap getBitmap(String inUrl) {
				return mCache.get(inUrl);
			}

			@Override
			public void putBitmap(String inUrl, Bitmap inBitmap) {
				mCache.put(inUrl, inBitmap);
			}
		});
	}

	public static synchronized VolleySingleton getInstance() {
		if (smInstance == null) {
			smInstance = new VolleySingleton();
		}
		return smInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
