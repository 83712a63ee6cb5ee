/*
 * Stand-in for the Baidu push SDK (no registry serves it): handles the answer to the follow-up
 * that f sends once a bind has succeeded.
 */
package com.baidu.android.pushservice.e;

import android.util.Log;

import java.util.HashMap;

class g implements o {
	final f a;
	final String b;

	g(f bindResult, String appid) {
		this.a = bindResult;
		this.b = appid;
	}

	@Override
	public void a(int errorCode, HashMap<String, String> map) {
		if (errorCode == 0) {
			Log.i("PushService", "app " + b + " online, channel " + map.get("channel_id"));
		} else {
			// The cloud no longer knows this binding: tryConnect is not to reconnect it.
			Log.w("PushService", "app " + b + " not online: " + map.get("error_msg"));
			a.owner.a(a.apiKey, null, false);
		}
	}
}
