/*
 * Cordova activity for pushed messages that always shows the bundled pushpop.html page and keeps
 * its live instance in a static field until it is destroyed.
 */
package com.teldeto.ly;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/** 推送消息弹出界面 */
public class PushPopActivity extends CordovaActivity {

	private static PushPopActivity instance = null;

	public static PushPopActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		loadUrl("file:///android_asset/www/pushpop.html");
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
