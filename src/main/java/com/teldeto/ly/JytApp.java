/*
 * Application that stores itself in a static field on creation, keeps a process-wide flag for
 * whether Baidu push has started, opens the private "datas" preferences, and writes debug log
 * lines only when a debug flag is set.
 */
package com.teldeto.ly;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class JytApp extends Application {

	private static JytApp instance = null;

	/** 百度推送是否已启动 */
	public static AtomicBoolean isBaiduStart = new AtomicBoolean(false);

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null.
		instance = this;
	}

	public static JytApp getInstance() {
		return instance;
	}

	/** 页面与推送共用的数据 */
	public SharedPreferences getDatasSharedPreferences() {
		return getSharedPreferences("datas", Context.MODE_PRIVATE);
	}

	public static void DebugMsg(String tag, String msg) {
		DebugMsg(tag, msg, BuildConfig.DEBUG);
	}

	public static void DebugMsg(String tag, String msg, boolean isdebug) {
		if (isdebug) {
			Log.d(tag, msg);
		}
	}

	public static void DebugMsg(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg, tr);
		}
	}
}
