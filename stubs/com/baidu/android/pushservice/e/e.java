/*
 * Stand-in for the Baidu push SDK's bind client (no registry serves the SDK). The push cloud
 * can't be had either, so its answers are made here, on this device: a bind gets ids made for
 * the api key on this device, the same on every bind with that key.
 */
package com.baidu.android.pushservice.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;

public class e {
	final Context b;

	public e(Context context) {
		this.b = context.getApplicationContext();
	}

	/** Binds this device to apiKey; the result's JSON goes to listener. */
	public void a(String apiKey, int mode, a listener) {
		HashMap<String, String> map = new HashMap<String, String>();
		int errorCode = 0;
		if (TextUtils.isEmpty(apiKey)) {
			errorCode = 10001;
			map.put("error_msg", "api_key is empty");
		} else {
			UUID ids = UUID.nameUUIDFromBytes((deviceId() + "/" + apiKey).getBytes(StandardCharsets.UTF_8));
			map.put("channel_id", Long.toString(ids.getMostSignificantBits() & Long.MAX_VALUE));
			map.put("user_id", Long.toString(ids.getLeastSignificantBits() & Long.MAX_VALUE));
		}
		new f(this, listener, apiKey, mode, null, false).a(errorCode, map);
	}

	/** Records apiKey as bound, or as no longer bound; no caller has a secret key to keep. */
	public void a(String apiKey, String secretKey, boolean bound) {
		SharedPreferences.Editor editor = prefs().edit();
		if (bound) {
			editor.putString("api_key", apiKey);
		} else {
			editor.remove("api_key");
		}
		editor.commit();
	}

	/** The api key that a bind recorded, or null. */
	public String a() {
		return prefs().getString("api_key", null);
	}

	/**
	 * Reports this device online for apiKey with its ids, null for the ids that the last bind
	 * kept; the answer goes to answer.
	 */
	public void a(String apiKey, String channelId, String userId, o answer) {
		SharedPreferences prefs = prefs();
		if (channelId == null) {
			channelId = prefs.getString("channel_id", null);
		}
		if (userId == null) {
			userId = prefs.getString("user_id", null);
		}
		HashMap<String, String> map = new HashMap<String, String>();
		int errorCode = 0;
		if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId)) {
			errorCode = 30607;
			map.put("error_msg", "not bound");
		} else {
			prefs.edit().putInt("connects", prefs.getInt("connects", 0) + 1).commit();
			map.put("channel_id", channelId);
			map.put("user_id", userId);
		}
		answer.a(errorCode, map);
	}

	private SharedPreferences prefs() {
		return com.baidu.android.pushservice.util.f.a(b);
	}

	/** This device's id, made on first use. */
	private String deviceId() {
		SharedPreferences prefs = prefs();
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
