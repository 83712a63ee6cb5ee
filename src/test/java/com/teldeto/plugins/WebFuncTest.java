/*
 * Robolectric tests of the WebFunc Cordova plugin actions, each called through a PageBridge
 * standing in for the page's JavaScript and judged by the answers its callback gets. Before each
 * test the Baidu-started flag and the back-key url are reset, MainActivity's page callback is
 * removed and a fresh MainActivity is started. CLOSED is the answer of an action that succeeds
 * with no result and does not keep the callback.
 */
package com.teldeto.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.teldeto.ly.Device;
import com.teldeto.ly.JytApp;
import com.teldeto.ly.MainActivity;
import com.teldeto.ly.PushPopActivity;

import java.util.Arrays;

import org.apache.cordova.engine.PageBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebFuncTest {
	static final String WWW = "file:///android_asset/www/";
	static final String CLOSED = "S00 sNo result";

	Application app;
	ActivityController<MainActivity> main;
	PageBridge page;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		JytApp.isBaiduStart.set(false);
		MainActivity.setHistoryUrl(null, null);
		WebFunc.removeJsonCallbackContext(MainActivity.class.getName());
		main = Robolectric.buildActivity(MainActivity.class).setup();
		page = new PageBridge(main.get());
	}

	static String shownUrl(android.app.Activity activity) {
		return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
	}

	@Test
	public void tohomeMovesTheTopTaskBack() {
		// With another app on top, tohome answers CLOSED and moves nothing back; with MainActivity
		// or PushPopActivity on top, that activity's task goes back.
		Device.onTop("other.app.Home");
		assertEquals(Arrays.asList(CLOSED), page.answers(page.exec("tohome", "[]")));
		assertFalse(shadowOf(main.get()).isTaskMovedToBack());

		Device.onTop(MainActivity.class.getName());
		page.exec("tohome", "[]");
		assertTrue(shadowOf(main.get()).isTaskMovedToBack());

		PushPopActivity pop = Robolectric.buildActivity(PushPopActivity.class).setup().get();
		Device.onTop(PushPopActivity.class.getName());
		new PageBridge(pop).exec("tohome", "[]");
		assertTrue(shadowOf(pop).isTaskMovedToBack());
	}

	@Test
	public void forwardtourlShowsTheUrl() {
		// forwardtourl starts MainActivity with the url as toUrl; delivering that intent makes the
		// running activity load it.
		page.exec("forwardtourl", "[\"" + WWW + "teacher/shou_jian.html\"]");
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		main.newIntent(it);
		assertEquals(WWW + "teacher/shou_jian.html", shownUrl(main.get()));
	}

	@Test
	public void regcallbackKeepsTheCallbackUntilUnregistered() {
		Device.withNotificationSound();
		String callback = page.exec("regcallback", "[\"" + WWW + "index.html\"]");
		// regcallback keeps the page url as the context's current url, and a notification arrival
		// then reaches the callback.
		assertEquals(WWW + "index.html", WebFunc.getJsonCallbackContext(MainActivity.class.getName()).getCurUrl());
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("S11 s{\"cmd\":\"newmsgcome\"}"), page.answers(callback));

		// After unregcallback the context is gone, and a later arrival adds no answer.
		assertEquals(Arrays.asList(CLOSED), page.answers(page.exec("unregcallback", "[]")));
		assertNull(WebFunc.getJsonCallbackContext(MainActivity.class.getName()));
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED).setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertEquals(1, page.answers(callback).size());
	}

	@Test
	public void isscreenonTellsTheScreenState() {
		// The screen state comes back as the string true or false, with the callback not kept.
		shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(true);
		assertEquals(Arrays.asList("S01 strue"), page.answers(page.exec("isscreenon", "[]")));
		shadowOf(app.getSystemService(PowerManager.class)).setIsScreenOn(false);
		assertEquals(Arrays.asList("S01 sfalse"), page.answers(page.exec("isscreenon", "[]")));
	}

	@Test
	public void bindchannelBindsOnceThenReconnects() {
		// The first bindchannel binds and stores a channel id; the second sends no further
		// broadcast and adds one to the "connects" count instead.
		page.exec("bindchannel", "[]");
		ShadowLooper.idleMainLooper();
		String channelId = app.getSharedPreferences("datas", 0).getString("userinfo.channelid", "");
		assertFalse(channelId.isEmpty());
		int binds = shadowOf(app).getBroadcastIntents().size();
		int connects = app.getSharedPreferences("com.baidu.pushservice", 0).getInt("connects", 0);

		assertEquals(Arrays.asList(CLOSED), page.answers(page.exec("bindchannel", "[]")));
		assertEquals(binds, shadowOf(app).getBroadcastIntents().size());
		assertEquals(connects + 1, app.getSharedPreferences("com.baidu.pushservice", 0).getInt("connects", 0));
	}

	@Test
	public void bindchannelShowsTheBindPageWhenNoChannelCameInAMinute() throws Exception {
		// With an empty api_key in the manifest meta-data no channel arrives: nothing starts at
		// once, and after more than a minute an activity is started with bind.html as toUrl.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("api_key", "");
		page.exec("bindchannel", "[]");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
		// A real 61-second sleep, so this test takes over a minute.
		Thread.sleep(61000);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(WWW + "bind.html", it.getStringExtra("toUrl"));
	}

	@Test
	public void docmdStoresAndReadsValues() {
		// Key b is given no value, so reading it back gives its default "none", while a gives "1".
		String set = page.exec("docmd", "[\"{\\\"cmd\\\":\\\"setdatas\\\",\\\"values\\\":"
				+ "[{\\\"key\\\":\\\"a\\\",\\\"value\\\":\\\"1\\\"},{\\\"key\\\":\\\"b\\\"}]}\"]");
		assertEquals(Arrays.asList(CLOSED), page.answers(set));
		String get = page.exec("docmd", "[\"{\\\"cmd\\\":\\\"getvalues\\\",\\\"keys\\\":"
				+ "[{\\\"key\\\":\\\"a\\\",\\\"defvalue\\\":\\\"0\\\"},{\\\"key\\\":\\\"b\\\",\\\"defvalue\\\":\\\"none\\\"}]}\"]");
		assertEquals(Arrays.asList("S01 s[{\"key\":\"a\",\"value\":\"1\"},{\"key\":\"b\",\"value\":\"none\"}]"),
				page.answers(get));
	}

	@Test
	public void docmdRefusesWhatIsNotACommand() {
		// Text that is not JSON must fail with F09, and JSON with no cmd must fail with F07 and
		// "Invalid action".
		assertTrue(page.answers(page.exec("docmd", "[\"not json\"]")).get(0).startsWith("F09 s"));
		assertEquals(Arrays.asList("F07 sInvalid action"), page.answers(page.exec("docmd", "[\"{\\\"values\\\":[]}\"]")));
	}

	@Test
	public void debugLogsWithThreeArguments() {
		ShadowLog.clear();
		// debug logs under the given tag when its third argument is true; with only two arguments
		// nothing is logged and it answers CLOSED.
		page.exec("debug", "[\"page\", \"hello\", true]");
		assertEquals("hello", ShadowLog.getLogsForTag("page").get(0).msg);
		assertEquals(Arrays.asList(CLOSED), page.answers(page.exec("debug", "[\"page2\", \"hello\"]")));
		assertTrue(ShadowLog.getLogsForTag("page2").isEmpty());
	}

	@Test
	public void sethistoryDirectsMainActivitysBackKey() {
		// sethistory from PushPopActivity must not change MainActivity's back key, while
		// sethistory from MainActivity makes the back key load the given url.
		PushPopActivity pop = Robolectric.buildActivity(PushPopActivity.class).setup().get();
		new PageBridge(pop).exec("sethistory", "[\"" + WWW + "loading.html\"]");
		pressBack();
		assertFalse(shownUrl(main.get()).equals(WWW + "loading.html"));

		page.exec("sethistory", "[\"" + WWW + "student/shou_jian.html\", \"x\"]");
		pressBack();
		assertEquals(WWW + "student/shou_jian.html", shownUrl(main.get()));
	}

	/**
	 * Sends a full press, down then up, because the activity loads the history url only on
	 * release.
	 */
	void pressBack() {
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
