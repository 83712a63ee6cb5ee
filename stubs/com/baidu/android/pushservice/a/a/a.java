/*
 * Stand-in for the Baidu push SDK (no registry serves it): the image cache's loader thread.
 */
package com.baidu.android.pushservice.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a extends Thread {

	/** Gets the bitmaps, one for each uri and in their order, null for one that failed. */
	public interface a_2 {
		void a(Bitmap... bitmaps);
	}

	private final int a;
	private final a_2 b;
	private final Uri[] c;

	a(int maxPixels, a_2 callback, Uri... uris) {
		this.a = maxPixels;
		this.b = callback;
		this.c = uris;
	}

	@Override
	public void run() {
		Bitmap[] bitmaps = new Bitmap[c.length];
		for (int i = 0; i < c.length; i++) {
			try {
				bitmaps[i] = a(b(c[i]));
			} catch (IOException e) {
				Log.w("PushService", "image " + c[i], e);
			}
		}
		b.a(bitmaps);
	}

	private static byte[] b(Uri uri) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** Decodes data, halving its sides until it has at most a pixels. */
	private Bitmap a(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int sample = 1;
		while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > a) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}
}
