/*
 * Robolectric tests of the first url MainActivity's web view loads, read from the shadow of the
 * view with id 100: the launcher intent must show index.html, and a toUrl extra must show that url
 * instead.
 */
package com.teldeto.ly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static String shownUrl(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
	}

	@Test
	public void launcherShowsIndex() {
		// The package manager's launch intent carries no toUrl, so the activity falls back to its
		// launch url.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.teldeto.ly");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println("MainActivity shows " + shownUrl(activity));
		assertEquals("file:///android_asset/www/index.html", shownUrl(activity));
	}

	@Test
	public void toUrlExtraIsShown() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("toUrl", "file:///android_asset/www/bind.html");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		assertEquals("file:///android_asset/www/bind.html", shownUrl(activity));
	}
}
