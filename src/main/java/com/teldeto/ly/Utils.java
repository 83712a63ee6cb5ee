/*
 * Reads a string from the application's manifest meta-data, giving null when there is no
 * meta-data, the key is absent or not a string, or the package lookup fails, which is also logged
 * in debug builds.
 */
package com.teldeto.ly;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

	/** 读取 AndroidManifest.xml 中 application 的 meta-data，没有时返回 null */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			JytApp.DebugMsg("调试,Utils", "异常:", e);
			return null;
		}
	}
}
