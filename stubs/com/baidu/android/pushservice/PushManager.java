/*
 * Stand-in for the Baidu push SDK's PushManager (no registry serves the SDK): binds through the
 * bind client in com.baidu.android.pushservice.e and hands the result to the app's receivers.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.android.pushservice.e.a;
import com.baidu.android.pushservice.e.e;
import com.baidu.android.pushservice.e.o;
import com.baidu.android.pushservice.util.f;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {

	public static void startWork(final Context context, int mode, String apiKey) {
		final String requestId = Long.toString(System.currentTimeMillis());
		new e(context).a(apiKey, mode, new a() {
			@Override
			public void a(int errorCode, String result) {
				Intent it = new Intent(PushMessageReceiver.ACTION_RECEIVE);
				it.setPackage(context.getPackageName());
				it.putExtra("error_code", errorCode);
				it.putExtra("request_id", requestId);
				String appid = "";
				try {
					appid = new JSONObject(result).optString("pushToken");
				} catch (JSONException e) {
					Log.w("PushService", "bind result " + result, e);
				}
				SharedPreferences kept = f.a(context);
				boolean bound = errorCode == 0 && !appid.isEmpty();
				it.putExtra("appid", appid);
				it.putExtra("channel_id", bound ? kept.getString("channel_id", "") : "");
				it.putExtra("user_id", bound ? kept.getString("user_id", "") : "");
				context.sendBroadcast(it);
			}
		});
	}

	/** Reports this device online again for the api key that the last bind recorded. */
	public static void tryConnect(Context context) {
		e client = new e(context);
		String apiKey = client.a();
		if (apiKey != null) {
			client.a(apiKey, null, null, new o() {
				@Override
				public void a(int errorCode, HashMap<String, String> map) {
					Log.i("PushService", "tryConnect: " + errorCode + " " + map);
				}
			});
		}
	}
}
