/*
 * Lazily creates one process-wide holder. On first request it also creates one ImageLoader with
 * its own Volley request queue, and later calls return the same loader and cache.
 */
package com.jalroza.dragon104;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley ImageLoader for the whole application, with an in-memory bitmap cache.
 */
public class ImageLoaderProvider {

    private static ImageLoaderProvider instance;
    private ImageLoader imageLoader;

    public static ImageLoaderProvider getInstance() {
        if (instance == null)
            instance = new ImageLoaderProvider();
        return instance;
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // This reads MyApplication's instance, so it must run after the application's
            // onCreate.
            imageLoader = new ImageLoader(Volley.newRequestQueue(MyApplication.getInstance()),
                    new ImageLoader.ImageCache() {
                        // LruCache counts entries by default, so this holds at most 20 bitmaps
                        // keyed by url and drops the least recently used one first.
                        private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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
        return imageLoader;
    }
}
