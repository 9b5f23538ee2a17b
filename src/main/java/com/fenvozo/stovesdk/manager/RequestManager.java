/*
 * Holds one process-wide Volley request queue, created from the application context on the first
 * getInstance call and shared by every caller after that. Requests are added to it or cancelled by
 * tag. The image loader is built lazily on the same queue, with an in-memory LRU bitmap cache
 * keyed by URL.
 */
package com.fenvozo.stovesdk.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The SDK's single Volley request queue, with an image loader that keeps recent bitmaps in
 * memory.
 */
public class RequestManager {
    /**
     * LruCache counts each entry as 1 unless sizeOf is overridden, so this limits the cache to 20
     * bitmaps, not to a size in bytes.
     */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static RequestManager instance;

    private final RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private RequestManager(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed to
     * any later call is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public void cancelAllFromRequestQueue(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /**
     * Synchronized so the loader and its cache are created only once; every caller shares the same
     * cache.
     */
    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }
}
