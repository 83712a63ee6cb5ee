/*
 * Stand-in for the Baidu push SDK (no registry serves it): which uris the image cache takes, and
 * their cache keys.
 */
package com.baidu.android.pushservice.a.a;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class g {

	static boolean a(Uri uri) {
		String scheme = uri == null ? null : uri.getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/** The url's MD5 in hex: safe as a file name. */
	static String a(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			StringBuilder key = new StringBuilder();
			for (byte x : digest) {
				key.append(String.format("%02x", x));
			}
			return key.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
