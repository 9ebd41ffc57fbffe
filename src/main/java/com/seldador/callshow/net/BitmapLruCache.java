/*
 * Access-ordered bitmap map keyed by URL that keeps at most 10 entries; each insert beyond that
 * moves the least recently used bitmap into ImageLoader's soft-reference cache.
 */
package com.seldador.callshow.net;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class BitmapLruCache extends LinkedHashMap {

	final ImageLoader owner;

	BitmapLruCache(ImageLoader owner) {
		super(5, 0.75f, true);
		this.owner = owner;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		if (size() > 10) {
			ImageLoader.softCache.put((String) eldest.getKey(), new SoftReference((Bitmap) eldest.getValue()));
			return true;
		}

		return false;
	}
}
