/*
 * Keeps decoded bitmaps in an LRU map keyed by URL, which Volley's ImageLoader checks before
 * fetching and fills afterwards; hashKeyForDisk is a separate static helper.
 */
package cn.talvizo.silkroad.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Volley's image cache, kept in memory. */
public class ImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public ImageCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Sizes are byte counts, so maxSize is a byte budget and the least recently used bitmaps
		// are evicted once the total goes over it.
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	/** A file-name-safe key for a string: the hex of its MD5. */
	public static String hashKeyForDisk(String key) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes())) {
				// Each byte becomes two lowercase hex digits, so the 16-byte digest gives a
				// 32-character key.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
