package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.List;

class f implements a.a_2{
	final e d;
	final List a;
	final a.a_2 b;
	final Uri[] c;
	f(e imageCache,List uriList,a.a_2 callback,Uri[] uris){
		this.d = imageCache;
		this.a = uriList;
		this.b = callback;
		this.c = uris;
	}
	@Override
	public void a(Bitmap... bitmaps) {
		// 图片加入内存与磁盘
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null) {
					// Index i follows uriList, the uris sent to the loader, not the full uris
					// array.
					String key = g.a(((Uri) a.get(i)).toString());
					d.c.a(key, bitmaps[i]);
					d.b.a(key, bitmaps[i]);
				}
			}
		}
		b.a(d.a(c));
	}
}
