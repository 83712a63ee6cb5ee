/*
 * Stand-in for the Baidu push SDK (no registry serves it): the image cache in memory, which drops
 * the least recently used bitmap when full.
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

class h {
	private final LinkedHashMap<String, Bitmap> a;

	h(final int maxEntries) {
		a = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				return size() > maxEntries;
			}
		};
	}

	synchronized Bitmap a(String key) {
		return a.get(key);
	}

	synchronized void a(String key, Bitmap bitmap) {
		a.put(key, bitmap);
	}
}
