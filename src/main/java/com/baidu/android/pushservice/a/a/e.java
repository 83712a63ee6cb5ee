package com.baidu.android.pushservice.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single instance created lazily by a(); the check-then-create is unsynchronized.
 */
public class e {
	private static e instance;
	private int d = 2073600;
	// 缓存目录
	public static final String a;
	static {
		a = Environment.getExternalStorageDirectory().getPath()
				+ "/baidu/pushservice/imagecache/";
	}

	// 内存缓存
	h memoryCache = new h(20);
	// 磁盘缓存
	c diskCache = new c(a, 1, d, memoryCache);

	private e() {
	}

	public static e a() {
		if (instance == null) {
			instance = new e();
		}
		return instance;
	}
	/**
	 * Returns one entry per uri in the same order. An entry is null when g.a rejects the uri or
	 * when neither memoryCache nor diskCache yields a bitmap for its key.
	 */
	Bitmap[] a(Uri ... uris){
		// 按uris的顺序获取图片
		Bitmap[] bitmaps = new Bitmap[uris.length];
		for (int i = 0; i < bitmaps.length; i++) {
			if (g.a(uris[i])) {
				String key = g.a(uris[i].toString());
				bitmaps[i] = memoryCache.a(key);
				if (bitmaps[i] == null) {
					bitmaps[i] = diskCache.a(key);
				}
			} else {
				bitmaps[i] = null;
			}
		}
		return bitmaps;
	}
	
	/**
	 * 异步加载图片，当加载完后，调用callback回调
	 * @param context 未使用
	 * @param callback 提供一组uri，回调带有对应uri的图片
	 * @param uris 图片地址
	 */
	public void a(Context context,final a.a_2 callback,Uri ... uris) {
		// Null or empty input still fires the callback, with no bitmaps.
		if(uris==null||uris.length<1){
			callback.a();
			return;
		}
		List<Uri> uriList = new ArrayList<Uri>();
		for (int i = 0; i < uris.length; i++) {
			if (g.a(uris[i])) {
				String key = g.a(uris[i].toString());
				Bitmap bitmap = memoryCache.a(key);
				if (bitmap == null) {
					bitmap = diskCache.a(key);
				}
				if (bitmap == null) {
					// 不在内存与磁盘中
					uriList.add(uris[i]);
				}
			}
		}
		// Only uris that both lookups missed go to the loader. f then rebuilds the full result in
		// the original uris order.
		if (!uriList.isEmpty()) {
			a asyncLoader = new a(
					d,
					new f(this, uriList,callback,uris),
					uriList.toArray(new Uri[uriList.size()]));
			asyncLoader.start();
		} else {			
			callback.a( a(uris));
		}
	}
}
