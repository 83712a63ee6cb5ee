/*
 * Handles push-service callbacks for a Cordova web app. Bind results go to shared preferences and
 * into the page's localStorage through a javascript URL. Incoming messages go into a bounded
 * static deque, which doMsgsSend drains, merges and sends to the popup activity's web callback.
 * Messages and notifications play a sound and vibrate unless a JSON config turns that off. Shared
 * state is static: the deque, the lock around draining it, and the ids from the last bind. Queued
 * messages stay in the deque until doMsgsSend runs while the popup's callback is registered.
 */
package com.teldeto.ly;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.teldeto.plugins.WebFunc;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceiver extends PushMessageReceiver {

	 /** TAG to Log */  
		private static final String TAG = "Web Console";

		/**
		 * Sets the deque's capacity when the class loads; onMessage also uses it as the threshold
		 * for dropping the oldest entry, so changing it later affects only that threshold.
		 */
		static int maxelums = 20; 
		/** 消息队列 */  
		private static LinkedBlockingDeque<String> msgdeque = new LinkedBlockingDeque<String>(maxelums);
	   
	    /** 本应用的 Push AppId */  
	    private static String s_appid = null;  
	     
	    /** 本设备在本应用的userId */  
	    private static String s_userId = null;  
	     
	    /** 本设备在本应用的 Push channelId */  
	    private static String s_channelId = null;  
	     
		/**
		 * Serializes doMsgsSend; a caller waits at most one second for it and otherwise sends
		 * nothing.
		 */
		private static final ReentrantLock rlock = new ReentrantLock();
	  
	    @Override  
	    public void onBind(Context context, int errorCode, String appid,  
	            String userId, String channelId, String requestId) {  
	        // Overwritten on every bind, whatever errorCode is.
	        s_appid = appid;  
	        s_channelId = channelId;  
	        s_userId = userId;  
	        Log.i(TAG, "onBind appid=" + appid + ",channelId=" + channelId  
	                + ",userId=" + userId);  
	         
			String toUrl = null;
			JSONObject info = new JSONObject();
			try {
				info.put("appid", appid);
				info.put("user_id", userId);
				info.put("channel_id", channelId);
				JytApp.DebugMsg("调试,BaiduPushReceiver","通道绑定:errorCode="+errorCode+",appid="+appid+",userId="+userId+"channelId="+channelId);
				if(JytApp.getInstance() != null)
				{
					String storedChannelId = JytApp.getInstance().getDatasSharedPreferences().getString("userinfo.channelid", "");
					String storedUserId = JytApp.getInstance().getDatasSharedPreferences().getString("userinfo.userid", "");
					// Stored ids default to empty strings, so the first bind always counts as a
					// change. The ids are saved whatever errorCode is; errorCode only decides
					// which URL gets opened below.
					if(!storedChannelId.equals(channelId) || !storedUserId.equals(userId))
					{
						JytApp.getInstance().getDatasSharedPreferences().edit().putString("userinfo.channelid", channelId).commit();
						JytApp.getInstance().getDatasSharedPreferences().edit().putString("userinfo.userid", userId).commit();
						
						// Writes the new ids into the page's localStorage, sets channeltype to 3,
						// then reloads index.html.
						toUrl = "javascript:localStorage.setItem(\"userinfo.channelid\", \"" + channelId + "\");" 
							+ "localStorage.setItem(\"userinfo.channeltype\", \"3\");" 
							+ "localStorage.setItem(\"userinfo.userid\", \"" + userId + "\");"
							+ "window.location.href=\"file:///android_asset/www/index.html\"";
					}
				}
				
			} catch (JSONException e) {
				JytApp.DebugMsg("调试,BaiduPushReceiver","异常:",e);
				// Returning here skips the activity launch below.
				return;
			}
			// MainActivity is relaunched only when it already exists and the ids changed; a
			// nonzero errorCode swaps the javascript URL for the 404 page, whose url parameter
			// points at loading.html.
			if(MainActivity.getInstance() != null)
			{
				if(toUrl != null)
				{
					if(errorCode != 0)
					{
						toUrl = "file:///android_asset/www/404.html?url=file:///android_asset/www/loading.html";
					}
					Intent it = new Intent(context.getApplicationContext(),MainActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("toUrl", toUrl);
					context.getApplicationContext().startActivity(it);
				}
			}
	        
	    }  
	  
	    /**
	     * Tag and unbind results are ignored.
	     */
	    @Override  
	    public void onDelTags(Context context, int errorCode, List<String> sucessTags,  
	            List<String> failTags, String requestId) {  
	    }  
	  
	    @Override  
	    public void onListTags(Context context, int errorCode, List<String> tags,  
	            String requestId) {  
	    }  
	  
	    @Override  
	    public void onMessage(Context context, String message,  
	            String customContentString) { 
	    	try{

	    	JytApp.DebugMsg("调试,BaiduPushReceiver",
	                  "onMessage:message=" + message + ",customContentString=" + customContentString);  
	          
	          
	        // A null or empty message is dropped entirely, with no queueing, page notice, sound or
	        // vibration.
	        if(message != null && !message.isEmpty()){ 
	          
		     	// push adds at the head, so removeLast drops the oldest. With 20 entries the
		     	// oldest goes and the new one becomes the head. If the deque is still full, push
		     	// throws IllegalStateException, which is handled by dropping the oldest again and
		     	// retrying.
		     	synchronized(msgdeque)
		    	{
		    		if(msgdeque.size() >= maxelums)
		    		{
		    			msgdeque.removeLast();
		    		}
		    		try{
		    			msgdeque.push(message);
		    		}catch(IllegalStateException e)
		    		{
		    			msgdeque.removeLast();
		    			msgdeque.push(message);
		    		}
		    	}
	    	
	            ActivityManager am = (ActivityManager) context  
	                    .getSystemService(Context.ACTIVITY_SERVICE);  
	            // Only the top activity of the first task from getRunningTasks decides attop.
	            ComponentName cn = am.getRunningTasks(2).get(0).topActivity;  
	            int attop = 0;//0:其他界面,1:MainActivity在前台,2:PushPopActivity在前台
	            if(cn != null)
	            {	            	
		            if(MainActivity.class.getName().equals(cn.getClassName()))
		            {
		            	attop = 1;
		            	// The message has just been queued, so clearing here means nothing is kept
		            	// for the popup while MainActivity is in front.
		            	msgdeque.clear();
		            }
		            if(PushPopActivity.class.getName().equals(cn.getClassName()))
		            {
		            	attop = 2;
		            }
	            }
		    	JytApp.DebugMsg("调试,BaiduPushReceiver", "onMessage:attop="+attop);
	            // Queued messages are delivered right away only when the popup is in front;
	            // otherwise they wait in the deque for a later doMsgsSend.
	            if(attop == 2)
	            {
	            	doMsgsSend();
	            }
		    	// When MainActivity exists, its page gets a newmsgcome notice, and keepCallback
		    	// leaves the JS callback open for later results. The popup opens only when neither
		    	// activity is on top. Without MainActivity, MainActivity is launched instead and
		    	// no notice is sent.
		    	if(MainActivity.getInstance() != null)
		    	{
		    		try{
		    			WebFunc.CallbackData maindata = WebFunc.getJsonCallbackContext(MainActivity.class.getName());
				    	if(maindata != null && maindata.getCallbackContext() != null)
				    	{
				    		JSONObject job = new JSONObject("{\"cmd\": \"newmsgcome\"}");
				    		PluginResult result = new PluginResult(PluginResult.Status.OK, job.toString());	
				    		result.setKeepCallback(true);
				    		maindata.getCallbackContext().sendPluginResult(result);
				    	}
				    	
		    		}
		    		catch(Exception e)
		    		{
		    			Log.e(TAG, "onMessage error", e);
		    		}
		    		if(attop == 0)
		    		{
		    			Intent it = new Intent(context.getApplicationContext(),PushPopActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.getApplicationContext().startActivity(it);
		    		}
		    	}
		    	else
		    	{
					Intent it = new Intent(context.getApplicationContext(),MainActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.getApplicationContext().startActivity(it);
		    		
		    	}
		        
	  
		        // 声音  
		        int ring = 1;  
		        int quake = 1;  
		        // Only a value of exactly 1 enables ring or quake. getJSONObject and getInt throw
		        // on a missing key, so the null checks never fire, and anything read before the
		        // throw is kept. For example, {"configuation":{"noti":{"ring":0}}} gives ring 0
		        // and leaves quake at 1.
		        if(message != null && message.startsWith("{"))
		        {
		        	try {
						JSONObject job = new JSONObject(message);
						JSONObject jcfg = job.getJSONObject("configuation");
						if(jcfg != null)
						{
							JSONObject jnoti = jcfg.getJSONObject("noti");
							if(jnoti != null)
							{
								ring = jnoti.getInt("ring");
								quake = jnoti.getInt("quake");
							}
						}
					} catch (JSONException e) {
					}
		        }
	            // 声音  
	            if(ring == 1)  
	            {  
			        Uri notification = RingtoneManager  
			                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
			        Ringtone r = RingtoneManager.getRingtone(  
			                  context.getApplicationContext(), notification);  
			        r.play();  
	            }  
	            if(quake == 1)  
	            {  
			        // 震动,需要注意权限  
			        Vibrator vibrator = (Vibrator) context  
			                .getSystemService(Context.VIBRATOR_SERVICE);  
			        // Pattern: wait 100 ms, vibrate 400, pause 100, vibrate 400; -1 means play it
			        // once.
			        vibrator.vibrate(new long[] {100, 400, 100, 400}, -1);  
	            }  
	            	        
	        }  		    
	    	}
	    	catch(Exception e)
	    	{
	    		// Any exception inside onMessage ends up here, and every step after the throwing
	    		// one is skipped.
	    		JytApp.DebugMsg("调试,BaiduPushReceiver","异常:",e);
	    	}
	    }  
	  			

	   /** 
	     * 发送消息所有消息 
	     * @return : 发送了消息数
	     */
	    public static int doMsgsSend()
	    {
	    	int count = 0; 	
			try {
				// If the lock isn't free within one second, or the wait is interrupted, the method
				// returns 0 and leaves the deque alone.
				if(rlock.tryLock(1, TimeUnit.SECONDS))
				{//取动态h5界面
					try{
						String ver = null;
						JSONObject job = null;
						JSONArray msgs = null;
						WebFunc.CallbackData popdata = WebFunc.getJsonCallbackContext(PushPopActivity.class.getName());
						// Without a registered popup callback nothing is popped, so messages stay
						// queued.
						if(popdata != null)
						{
				    		// pop takes from the head, so the newest messages are read first. Each
				    		// message needs "version" and "msgs". A run of messages with the same
				    		// version is merged into one result, and a change of version sends the
				    		// current one. For example, head A(v1,[a]), B(v1,[b]), C(v2,[c]) sends
				    		// v1 with [a,b], then v2 with [c], and count is 2.
				    		while(!msgdeque.isEmpty())
				    		{
					     		String msg = null;
					    		JSONObject job1 = null;
					    		JSONArray msgs1 = null;
					    		String ver1 = null;
			    				msg = msgdeque.pop();
			    				if(msg != null && !msg.isEmpty())
			    				{
			    			        try {
										job1 = new JSONObject(msg);
										ver1 = job1.getString("version");
			   				        	msgs1 = job1.getJSONArray("msgs");				    				           
						   				// ver is null until the first valid message, so that
						   				// message always starts a new result.
						   				if(!ver1.equals(ver))//有多条线
						   				{	   				
						   					if(job != null)
						   					{
												PluginResult result = new PluginResult(PluginResult.Status.OK, job.toString());	
												result.setKeepCallback(true);
												popdata.getCallbackContext().sendPluginResult(result);		
												++count;
						   					}
						   					// msgs refers to job's own array, so the puts below
						   					// grow job itself.
						   					job = job1;
							   				ver = ver1;
							   				msgs = msgs1;
						   				}
						   				else
						   				{
						   					for(int ii = 0; ii < msgs1.length(); ++ii)
			    				        	{			    				           
							    		        try {
								    				Object rec = msgs1.get(ii);
								    				msgs.put(rec);
												} catch (JSONException e) {
												}
			    				        	}		    				
						   				}
									} catch (JSONException e) {
										// An unparseable message, or one missing version or msgs,
										// has already been popped and is lost.
										continue;
									}
			    				}
				    		}
				    		// Sends the last result, which the loop never sends itself.
				    		if(job != null)
					    	{
								PluginResult result = new PluginResult(PluginResult.Status.OK, job.toString());	
								result.setKeepCallback(true);
								popdata.getCallbackContext().sendPluginResult(result);		
								++count;
					    	}

						}					
					}finally {
						// The lock is released even if sending throws.
						rlock.unlock();	
					}
				}
			} catch (InterruptedException e) {
			}

	    	
			return count;
	    }

		/** 
		 * 点击 
		 */
	    @Override  
	    public void onNotificationClicked(Context context, String title,  
	    		String description, String customContentString) {  
        	// Opens the current role's shou_jian.html if the page is under teacher or student, and
        	// index.html otherwise. If shou_jian.html is already showing, no toUrl is added and
        	// MainActivity is started without one.
        	String toUrl = "file:///android_asset/www/index.html";
        	if(MainActivity.getInstance() != null)
        	{
        		WebFunc.CallbackData maindata = WebFunc.getJsonCallbackContext(MainActivity.class.getName());
        		if(maindata != null)
        		{
	        		if(maindata.getCurUrl().lastIndexOf("shou_jian.html") != -1)
	        		{
	        			toUrl = null;
	        		}
	        		else
	        		{
		        		if(maindata.getCurUrl().startsWith("file:///android_asset/www/teacher"))
		        		{
		        			toUrl = "file:///android_asset/www/teacher/shou_jian.html";
		        		}
		        		if(maindata.getCurUrl().startsWith("file:///android_asset/www/student"))
		        		{
		        			toUrl = "file:///android_asset/www/student/shou_jian.html";
		        		}
	        		}
        		}
	    	}
			// This launch happens every time, even when MainActivity doesn't exist yet.
			Intent it = new Intent(context.getApplicationContext(),MainActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(toUrl != null)
			{
				it.putExtra("toUrl", toUrl);
			}
			context.getApplicationContext().startActivity(it);
	    	
	        
	    }  
	  
	    @Override  
	    public void onNotificationArrived(Context context, String title,  
	            String description, String customContentString) {  
	          
	    	JytApp.DebugMsg("调试,BaiduPushReceiver",
	                  "onNotificationArrived:title=" + title + ",description=" + description + ",customContentString=" + customContentString);  
	          
	    	
	        // 声音  
	        int ring = 1;  
	        int quake = 1;  
	        // Same ring and quake parsing as onMessage, except that the config comes from
	        // customContentString.
	        if(customContentString != null && customContentString.startsWith("{"))
	        {
	        	try {
					JSONObject job = new JSONObject(customContentString);
					JSONObject jcfg = job.getJSONObject("configuation");
					if(jcfg != null)
					{
						JSONObject jnoti = jcfg.getJSONObject("noti");
						if(jnoti != null)
						{
							ring = jnoti.getInt("ring");
							quake = jnoti.getInt("quake");
						}
					}
				} catch (JSONException e) {
				}
	        }
            // 声音  
            if(ring == 1)  
            {  
		        Uri notification = RingtoneManager  
		                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
		        Ringtone r = RingtoneManager.getRingtone(  
		                  context.getApplicationContext(), notification);  
		        r.play();  
            }  
            if(quake == 1)  
            {  
		        // 震动,需要注意权限  
		        Vibrator vibrator = (Vibrator) context  
		                .getSystemService(Context.VIBRATOR_SERVICE);  
		        vibrator.vibrate(new long[] {100, 400, 100, 400}, -1);  
            }  
	        	  
	        // Notifications only send the newmsgcome notice; they are never queued or shown in the
	        // popup.
	        if(MainActivity.getInstance() != null)
	    	{
	    		WebFunc.CallbackData maindata = WebFunc.getJsonCallbackContext(MainActivity.class.getName());
		    	if(maindata != null && maindata.getCallbackContext() != null)
		    	{
		    		JSONObject job;
					try {
						job = new JSONObject("{\"cmd\": \"newmsgcome\"}");
				    	PluginResult result = new PluginResult(PluginResult.Status.OK, job.toString());	
				    	result.setKeepCallback(true);
				    	maindata.getCallbackContext().sendPluginResult(result);
					} catch (JSONException e) {
					}

		    	}
	    	}
	 
	    }  
	  
	    @Override  
	    public void onSetTags(Context context, int errorCode, List<String> sucessTags,  
	            List<String> failTags, String requestId) {  
	    }  
	  
	    @Override  
	    public void onUnbind(Context context, int errorCode, String requestId) {  
	    }  
	     
	    /**
	     * The getters below return the ids from the last onBind in this process, and null before
	     * any bind.
	     */
	    public static String getS_appid() {  
	        return s_appid;  
	    }  
	     
	    public static String getS_userId() {  
	        return s_userId;  
	    }  
	      
	    public static String getS_channelId() {  
	        return s_channelId;  
	    }  
}
