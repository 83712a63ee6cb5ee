/*
 * Robolectric tests that call e.a with an api key, a mode and a listener that keeps each reply
 * string. They then check the JSON reply, what client.a() returns afterwards and the "connects"
 * count in the preferences from f.a.
 */
package com.baidu.android.pushservice.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindReplyTest {
	final e client = new e(RuntimeEnvironment.getApplication());
	final SharedPreferences pushService = com.baidu.android.pushservice.util.f.a(client.b);
	final List<String> replies = new ArrayList<String>();
	final a listener = (errorCode, result) -> replies.add(result);

	@Test
	public void successCarriesThePushTokenAndSendsTheFollowUp() throws Exception {
		// The first call, with key1 in mode 0, must succeed, record the key and count one connect.
		client.a("key1", 0, listener);
		JSONObject reply = new JSONObject(replies.get(0));
		assertEquals(0, reply.getInt("error"));
		assertEquals(pushService.getString("app_id", null), reply.getString("pushToken"));
		assertEquals("key1", client.a());
		assertEquals(1, pushService.getInt("connects", 0));

		// An empty key must give an error message and leave connects at 1.
		client.a("", 0, listener);
		reply = new JSONObject(replies.get(1));
		assertFalse(reply.getString("error_msg").isEmpty());
		assertEquals(1, pushService.getInt("connects", 0));
	}

	@Test
	public void modeFiveRecordsNoKey() throws Exception {
		// Mode 5 still replies with the key but leaves client.a() null.
		client.a("key5", 5, listener);
		assertEquals("key5", new JSONObject(replies.get(0)).getString("api_key"));
		assertNull(client.a());
		assertEquals(1, pushService.getInt("connects", 0));
	}
}
