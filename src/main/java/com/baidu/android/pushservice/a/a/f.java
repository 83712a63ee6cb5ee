/*
 * Stores each fetched bitmap under its key in both of imageCache's caches, then answers the caller
 * with one bitmap per original uri by reading those caches again.
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

class f implements a.a_2{
	final e imageCache;
	final List<Uri> uriList;
	final a.a_2 callback;
	final Uri[] uris;
	f(e imageCache,List<Uri> uriList,a.a_2 callback,Uri[] uris){
		this.imageCache = imageCache;
		this.uriList = uriList;
		this.callback = callback;
		this.uris = uris;
	}
	@Override
	public void a(Bitmap... bitmaps) {
		// 图片加入内存与磁盘
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null) {
					// Index i here lines up with uriList, which holds only the cache misses, not
					// with the full uris array.
					String key = g.a(uriList.get(i).toString());
					imageCache.diskCache.a(key, bitmaps[i]);
					imageCache.memoryCache.a(key, bitmaps[i]);
				}
			}
		}
		callback.a(imageCache.a(uris));
	}
}
