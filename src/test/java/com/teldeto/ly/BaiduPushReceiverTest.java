/*
 * Robolectric tests for the app's push receiver, driven by broadcasts of the push SDK actions to
 * this package and by PushManager.startWork. Before each test the page callbacks of both
 * activities are dropped, MainActivity is started with a PageBridge acting as its page's
 * JavaScript, a notification sound is made audible and another app is put on top. push sends one
 * broadcast and runs the main looper so it is handled; started pops the next activity the app
 * launched, or null.
 */
package com.teldeto.ly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.teldeto.plugins.WebFunc;

import java.util.Arrays;
import java.util.Collections;

import org.apache.cordova.engine.PageBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaiduPushReceiverTest {
	static final String WWW = "file:///android_asset/www/";
	/**
	 * The answer a page callback gets for a new message: a success with the callback kept, and the
	 * command as a string payload.
	 */
	static final String NEWMSG = "S11 s{\"cmd\":\"newmsgcome\"}";

	Application app;
	ActivityController<MainActivity> main;
	PageBridge page;

	@Before
	public void startApp() {
		app = RuntimeEnvironment.getApplication();
		WebFunc.removeJsonCallbackContext(MainActivity.class.getName());
		WebFunc.removeJsonCallbackContext(PushPopActivity.class.getName());
		main = Robolectric.buildActivity(MainActivity.class).setup();
		page = new PageBridge(main.get());
		Device.withNotificationSound();
		Device.onTop("other.app.Home");
	}

	void push(String action, String extra, String value) {
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(extra, value));
		ShadowLooper.idleMainLooper();
	}

	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bindStoresNewIdsAndReloadsMainActivity() {
		// A successful bind must store channel and user ids in "datas" and relaunch MainActivity
		// with a javascript: url carrying both.
		PushManager.startWork(app, 0, "key1");
		ShadowLooper.idleMainLooper();
		String channelId = app.getSharedPreferences("datas", 0).getString("userinfo.channelid", "");
		String userId = app.getSharedPreferences("datas", 0).getString("userinfo.userid", "");
		assertFalse(channelId.isEmpty() || userId.isEmpty());
		String reload = started().getStringExtra("toUrl");
		assertTrue(reload.startsWith("javascript:") && reload.contains(channelId) && reload.contains(userId));

		// A second bind with the same key must launch nothing.
		PushManager.startWork(app, 0, "key1");
		ShadowLooper.idleMainLooper();
		assertNull(started());

		// A failed bind, from an empty key here or an error code broadcast below, sends
		// MainActivity to the 404 page with loading.html as its url parameter.
		PushManager.startWork(app, 0, "");
		ShadowLooper.idleMainLooper();
		assertEquals(WWW + "404.html?url=" + WWW + "loading.html", started().getStringExtra("toUrl"));

		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
				.putExtra("error_code", 10001));
		ShadowLooper.idleMainLooper();
		assertEquals(WWW + "404.html?url=" + WWW + "loading.html", started().getStringExtra("toUrl"));
	}

	@Test
	public void messageNotifiesThePageAndOpensThePopScreen() {
		// With another app on top, a versioned message must reach the index.html callback as
		// NEWMSG, open PushPopActivity, ring and vibrate.
		String callback = page.exec("regcallback", "[\"" + WWW + "index.html\"]");
		push(PushMessageReceiver.ACTION_MESSAGE, "message", "{\"version\":\"1\",\"msgs\":[\"m\"]}");
		assertEquals(Arrays.asList(NEWMSG), page.answers(callback));
		assertEquals(PushPopActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(Device.rang());
		assertTrue(Device.vibrated());

		// An empty message starts nothing and sends the page nothing more.
		push(PushMessageReceiver.ACTION_MESSAGE, "message", "");
		assertNull(started());
		assertEquals(1, page.answers(callback).size());

		// With MainActivity destroyed, a plain-text message starts MainActivity.
		main.destroy();
		push(PushMessageReceiver.ACTION_MESSAGE, "message", "plain text");
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void messageSoundAndVibrationFollowItsConfiguration() {
		// The key is spelled "configuation" here; ring 0 with quake 1 must only vibrate, and the
		// reverse must only ring.
		push(PushMessageReceiver.ACTION_MESSAGE, "message", "{\"configuation\":{\"noti\":{\"ring\":0,\"quake\":1}}}");
		assertFalse(Device.rang());
		assertTrue(Device.vibrated());
		push(PushMessageReceiver.ACTION_MESSAGE, "message", "{\"configuation\":{\"noti\":{\"ring\":1,\"quake\":0}}}");
		assertTrue(Device.rang());
		assertFalse(Device.vibrated());
	}

	@Test
	public void queuedMessagesReachThePopScreenGroupedByVersion() {
		// The pop screen's callback is registered and then removed, so the messages below have no
		// page to reach until it registers again.
		PushPopActivity pop = Robolectric.buildActivity(PushPopActivity.class).setup().get();
		PageBridge popPage = new PageBridge(pop);
		popPage.exec("regcallback", "[\"" + WWW + "pushpop.html\"]");
		WebFunc.removeJsonCallbackContext(PushPopActivity.class.getName());

		push(PushMessageReceiver.ACTION_MESSAGE, "message", "{\"version\":\"1\",\"msgs\":[\"a\"]}");
		push(PushMessageReceiver.ACTION_MESSAGE, "message", "{\"version\":\"1\",\"msgs\":[\"b\"]}");
		push(PushMessageReceiver.ACTION_MESSAGE, "message", "{\"msgs\":[\"no version\"]}");
		push(PushMessageReceiver.ACTION_MESSAGE, "message", "{\"version\":\"2\",\"msgs\":[\"c\"]}");
		// On registering again the page gets one answer per version, version 2 before version 1,
		// with b before a; the message without a version is not delivered, and doMsgsSend must
		// then return 0.
		String callback = popPage.exec("regcallback", "[\"" + WWW + "pushpop.html\"]");
		assertEquals(Arrays.asList("S11 s{\"version\":\"2\",\"msgs\":[\"c\"]}",
				"S11 s{\"version\":\"1\",\"msgs\":[\"b\",\"a\"]}"), popPage.answers(callback));
		assertEquals(0, BaiduPushReceiver.doMsgsSend());
	}

	@Test
	public void notificationTapOpensTheInboxThatFitsThePage() {
		// Each pair is the page shown and the inbox a notification tap must open: teacher and
		// student pages open their own shou_jian.html, index.html opens itself, and the teacher
		// inbox gives a launch without toUrl.
		String[][] pages = { { "teacher/class.html", "teacher/shou_jian.html" },
				{ "student/home.html", "student/shou_jian.html" }, { "index.html", "index.html" },
				{ "teacher/shou_jian.html", null } };
		for (String[] shown : pages) {
			page.exec("regcallback", "[\"" + WWW + shown[0] + "\"]");
			push(PushMessageReceiver.ACTION_NOTIFICATION_CLICK, "title", "t");
			Intent it = started();
			assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(shown[1] == null ? null : WWW + shown[1], it.getStringExtra("toUrl"));
		}
	}

	@Test
	public void notificationArrivalRingsVibratesAndNotifiesThePage() {
		String callback = page.exec("regcallback", "[\"" + WWW + "index.html\"]");
		// A notification arrival with empty custom content must ring, vibrate and send NEWMSG to
		// the page.
		push(PushMessageReceiver.ACTION_NOTIFICATION_ARRIVED, "custom_content", "{}");
		assertTrue(Device.rang());
		assertTrue(Device.vibrated());
		assertEquals(Collections.singletonList(NEWMSG), page.answers(callback));
	}
}
