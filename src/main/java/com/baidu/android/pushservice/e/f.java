/*
 * Turns a bind result map into a JSON report for the listener, and on errorCode 0 runs follow-up
 * calls on owner. The map's channel_id and user_id go to util.f.d, whose result is reported as
 * pushToken.
 */
package com.baidu.android.pushservice.e;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道绑定结果
 */

class f implements o{
	final a listener;
	final String apiKey;
	final int mode;
	final String token;
	final boolean flag;
	final e owner;
	
	f(e owner,a listener, String apiKey, int mode, String token,boolean flag) {
		this.owner = owner;
		this.listener = listener;
		this.apiKey = apiKey;
		this.mode = mode;
		this.token = token;
		this.flag = flag;
	}	
	
	@Override
	public void a(int errorCode, HashMap<String, String> map) {
		if (map != null) {
			String appid = null;
			String channelId = map.get("channel_id");
			String userId = map.get("user_id");
			if (listener != null) {
				appid = com.baidu.android.pushservice.util.f.d(owner.b,channelId, userId);
				JSONObject json = new JSONObject();
				// The success JSON needs both errorCode 0 and a non-empty appid; errorCode 0 with
				// an empty appid takes the error branch, so the listener gets error 0 together
				// with the map's error_msg.
				if (errorCode == 0 && !TextUtils.isEmpty(appid)) {
					try {
						json.put("type", "bind_light");
						json.put("error", errorCode);
						json.put("pushToken", appid);
						json.put("api_key", apiKey);
					} catch (JSONException ex) {						
						// A failed put is only printed, and the listener is still called with
						// whatever fields were set.
						ex.printStackTrace();
					}

					listener.a(errorCode, json.toString());

				} else {
					try {
						json.put("error", errorCode);
						json.put("api_key", apiKey);
						// bind失败时把原因返回给上层
						json.put("error_msg", map.get("error_msg"));
					} catch (JSONException ex) {						
						ex.printStackTrace();
					}					
					listener.a(errorCode, json.toString());
				}
			}
			// This runs even without a listener. Mode 5 skips the first owner.a call.
			if (errorCode == 0) {
				// 绑定成功
				if (mode != 5) {
					owner.a(apiKey, null,true);				
				}
				// appid is set only inside the listener block, so g gets null when listener is
				// null.
				owner.a(apiKey, null, null, new g(this,appid));
			}
		}
	}
}
