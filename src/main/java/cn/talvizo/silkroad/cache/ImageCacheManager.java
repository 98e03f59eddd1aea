/*
 * Builds one Volley ImageLoader on first use, backed by RequestManager's request queue and an
 * ImageCache, and hands every caller that same loader.
 */
package cn.talvizo.silkroad.cache;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import cn.talvizo.silkroad.request.RequestManager;

/** Loads images through Volley with one shared memory cache. */
public class ImageCacheManager {

	private static ImageCacheManager sInstance;
	private final ImageLoader mImageLoader;

	private ImageCacheManager(Context context) {
		// One eighth of the heap limit, in bytes, to match ImageCache's byte-based sizeOf; a 64 MB
		// limit gives an 8 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mImageLoader = new ImageLoader(RequestManager.getInstance(context).getRequestQueue(),
				new ImageCache(cacheSize));
	}

	public static synchronized ImageCacheManager getInstance(Context context) {
		if (sInstance == null) {
			// The context matters only on this first call; contexts passed later are ignored.
			sInstance = new ImageCacheManager(context);
		}
		return sInstance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	public void getImage(String url, ImageLoader.ImageListener listener) {
		mImageLoader.get(url, listener);
	}

	public void getImage(String url, ImageView view, int defaultImageResId, int errorImageResId) {
		mImageLoader.get(url, ImageLoader.getImageListener(view, defaultImageResId, errorImageResId));
	}
}
