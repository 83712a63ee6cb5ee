/*
 * Stand-in for the Baidu push SDK (no registry serves it): keeps the ids of this device's binding.
 */
package com.baidu.android.pushservice.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class f {

	/** The push service's own store: the binding's ids and what a bind recorded. */
	public static SharedPreferences a(Context context) {
		return context.getSharedPreferences("com.baidu.pushservice", Context.MODE_PRIVATE);
	}

	/** Keeps this binding's ids and returns its app id; null where the bind gave no ids. */
	public static String d(Context context, String channelId, String userId) {
		if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(userId)) {
			return null;
		}
		UUID app = UUID.nameUUIDFromBytes(context.getPackageName().getBytes(StandardCharsets.UTF_8));
		String appid = Long.toString(app.getMostSignificantBits() & Long.MAX_VALUE);
		a(context).edit().putString("channel_id", channelId).putString("user_id", userId)
				.putString("app_id", appid).commit();
		return appid;
	}
}
