package com.baidu.android.pushservice.e;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通道绑定结果
 */

class f implements o{
	final a a;
	final String b;
	final int c;
	final String d;
	final boolean e_3;
	final e f_3;
	
	f(e owner,a listener, String apiKey, int mode, String token,boolean flag) {
		this.f_3 = owner;
		this.a = listener;
		this.b = apiKey;
		this.c = mode;
		this.d = token;
		this.e_3 = flag;
	}	
	
	@Override
	public void a(int errorCode, HashMap<String, String> map) {
		// A null map produces no listener call and no follow-up.
		if (map != null) {
			String appid = null;
			String channelId = map.get("channel_id");
			String userId = map.get("user_id");
			if (a != null) {
				appid = com.baidu.android.pushservice.util.f.d(f_3.b,channelId, userId);
				JSONObject json = new JSONObject();
				// The success payload needs errorCode 0 and a non-empty appid. Otherwise the error
				// form is sent, carrying error_msg from map.
				if (errorCode == 0 && !TextUtils.isEmpty(appid)) {
					try {
						json.put("type", "bind_light");
						json.put("error", errorCode);
						json.put("pushToken", appid);
						json.put("api_key", b);
					} catch (JSONException ex) {						
						ex.printStackTrace();
					}

					a.a(errorCode, json.toString());

				} else {
					try {
						json.put("error", errorCode);
						json.put("api_key", b);
						// bind失败时把原因返回给上层
						json.put("error_msg", map.get("error_msg"));
					} catch (JSONException ex) {						
						ex.printStackTrace();
					}					
					a.a(errorCode, json.toString());
				}
			}
			// This runs even without a listener. Mode 5 skips the first f_3.a call.
			if (errorCode == 0) {
				// 绑定成功
				if (c != 5) {
					f_3.a(b, null,true);				
				}
				f_3.a(b, null, null, new g(this,appid));
			}
		}
	}
}
