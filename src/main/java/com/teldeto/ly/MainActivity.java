/*
 * Cordova activity that loads the url in a "toUrl" intent extra, or the launch url when there is
 * none, and loads toUrl again from each later intent that carries it; pages can redirect the back
 * key to a stored url.
 */
package com.teldeto.ly;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

	private static MainActivity instance = null;

	/** 返回键要去的页面，由页面通过 WebFunc.sethistory 设置 */
	private static String historyUrl = null;

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * param is ignored, and a null url gives the back key its default behaviour again.
	 */
	public static void setHistoryUrl(String url, String param) {
		historyUrl = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		String toUrl = getIntent().getStringExtra("toUrl");
		loadUrl(toUrl != null ? toUrl : launchUrl);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String toUrl = intent.getStringExtra("toUrl");
		if (toUrl != null) {
			loadUrl(toUrl);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both down and up are consumed, so the default back action never runs; the url loads
		// once, on release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && historyUrl != null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				loadUrl(historyUrl);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		// Clearing only its own instance keeps a newer activity registered.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
