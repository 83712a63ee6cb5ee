/*
 * Stand-in for the Baidu push SDK (no registry serves it): the image cache on disk, one PNG a key
 * in a folder for each cache version, kept within its size by dropping the oldest files.
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

class c {
	private final File a;
	private final long b;
	private final h c;

	c(String folder, int version, long maxSize, h memory) {
		this.a = new File(folder, String.valueOf(version));
		this.b = maxSize;
		this.c = memory;
	}

	/** The bitmap kept under key, put in memory too; null where none is. */
	synchronized Bitmap a(String key) {
		File file = new File(a, key);
		Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap != null) {
			c.a(key, bitmap);
		}
		return bitmap;
	}

	synchronized void a(String key, Bitmap bitmap) {
		if (!a.isDirectory() && !a.mkdirs()) {
			Log.w("PushService", "no image cache at " + a);
			return;
		}
		try (OutputStream out = new FileOutputStream(new File(a, key))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w("PushService", "image cache " + key, e);
			return;
		}
		File[] files = a.listFiles();
		Arrays.sort(files, Comparator.comparingLong(File::lastModified));
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		for (int i = 0; i < files.length - 1 && size > b; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}
