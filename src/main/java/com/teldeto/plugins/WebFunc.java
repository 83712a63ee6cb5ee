/*
 * Cordova plugin that handles JavaScript calls by action name: it sends the current task to the
 * back, reopens MainActivity at a URL, keeps one callback per activity class, reports whether the
 * screen is on, starts Baidu push once, reads and writes string values in the app's data
 * preferences, logs debug text, and sets MainActivity history. Registered callbacks live in a
 * static synchronized map keyed by activity class name. Other code reads that map through the
 * static accessors. Most actions answer NO_RESULT and close the callback, and an unknown action
 * returns false.
 */
package com.teldeto.plugins;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.baidu.android.pushservice.PushManager;
import com.teldeto.ly.BaiduPushReceiver;
import com.teldeto.ly.JytApp;
import com.teldeto.ly.MainActivity;
import com.teldeto.ly.PushPopActivity;
import com.teldeto.ly.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFunc extends CordovaPlugin {
	
	/**
	 * Pairs a JavaScript callback with the URL string that was passed as args[0] when it was
	 * registered.
	 */
	public class CallbackData {
		CallbackContext callbackContext=null;
		String curUrl="";
		
		public CallbackData(CallbackContext _callbackContext,String _curUrl)
		{
			callbackContext=_callbackContext;
			curUrl=_curUrl;
		}
		
		public CallbackContext getCallbackContext() {
			return callbackContext;
		}
		public void setCallbackContext(CallbackContext callbackContext) {
			this.callbackContext = callbackContext;
		}
		public String getCurUrl() {
			return curUrl;
		}
		public void setCurUrl(String curUrl) {
			this.curUrl = curUrl;
		}
	}
	
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		String activityclassname =null;

		if (action.equals("tohome")) {
			ActivityManager am = (ActivityManager) cordova.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks(2) returns at most two tasks, most recent first, so element 0's top
			// activity decides which singleton moves back; if neither class matches, nothing moves
			// but the call is still answered.
			ComponentName cn = am.getRunningTasks(2).get(0).topActivity;
			if (cn != null) {
				if (MainActivity.class.getName().equals(cn.getClassName())) {
					MainActivity.getInstance().moveTaskToBack(true);
				}
				if (PushPopActivity.class.getName().equals(cn.getClassName())) {
					PushPopActivity.getInstance().moveTaskToBack(true);
				}
			}
			// NO_RESULT with keepCallback false ends the JavaScript call without handing it a
			// value.
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);
			return true;
		}
		 
        if (action.equals("forwardtourl")) {
        	// The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
        	// required to start an activity from it; args[0] travels as the toUrl extra.
        	Intent it = new Intent(cordova.getActivity().getApplicationContext(), MainActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.putExtra("toUrl",args.getString(0));
			cordova.getActivity().getApplicationContext().startActivity(it);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);
			return true;
        }
		
        if (action.equals("regcallback")) {
        	activityclassname = cordova.getActivity().getClass().getName();
        	// The key is the calling activity's class name, so a second registration from the same
        	// activity class replaces the first one.
        	CallbackData callbackdata=new CallbackData(callbackContext,args.getString(0));
        	callbackmap.put(activityclassname, callbackdata);
			if (activityclassname.equals(PushPopActivity.class.getName())) {
				// Called only after the put, so if this send looks up the PushPopActivity entry,
				// it finds the callback registered just now.
				BaiduPushReceiver.doMsgsSend();
			}
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			// keepCallback true leaves the JavaScript callback open, so the stored context can
			// send further results later.
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			return true;
        }
        
        
        if (action.equals("unregcallback")) {
        	activityclassname = cordova.getActivity().getClass().getName();
        	callbackmap.remove(activityclassname);
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);
			return true;
        }
        
        if (action.equals("isscreenon")) {
        	PowerManager pm = (PowerManager) cordova.getActivity().getSystemService(Context.POWER_SERVICE);
        	PluginResult pluginResult=null;
        	// The result is the string "true" or "false", not a JSON boolean.
        	if (pm.isScreenOn())//true是亮闭屏也是亮，false是灭 
        	{
        		pluginResult = new PluginResult(PluginResult.Status.OK,"true");
        	}
        	else 
        	{
        		pluginResult = new PluginResult(PluginResult.Status.OK,"false");
        	}
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);
			return true;
        }

		if (action.equals("bindchannel")) {
			// compareAndSet on the shared flag lets only the first bindchannel call start push
			// work and arm the timer; every later call only retries the connection.
			if (JytApp.isBaiduStart.compareAndSet(false, true)) {
				JytApp.DebugMsg("调试,WebFunc", "PushManager.startWork");
				String api_key = Utils.getMetaValue(cordova.getActivity(), "api_key");
				PushManager.startWork(cordova.getActivity().getApplicationContext(),
	                    0, 
	                    api_key);
				PushManager.tryConnect(cordova.getActivity().getApplicationContext());
				// After 60000 ms, if userinfo.channelid is still empty in the data preferences,
				// MainActivity is opened at bind.html.
				entrytm.schedule(new TimerTask() {
					@Override
					public void run() {
						String userinfo = JytApp.getInstance().getDatasSharedPreferences().getString("userinfo.channelid", "");
						if (userinfo.isEmpty() == true) {
							JytApp.DebugMsg("调试,WebFunc", "startWork timeout");
							Intent it = new Intent(cordova.getActivity().getApplicationContext(), MainActivity.class);
							it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							it.putExtra("toUrl","file:///android_asset/www/bind.html");
							cordova.getActivity().getApplicationContext().startActivity(it);
						}
					}
				}, 60000);
			} else {
				PushManager.tryConnect(cordova.getActivity().getApplicationContext());
			}
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);
			return true;
		}
        if (action.equals("docmd")) {
        	JSONObject jcmd=null;
        	try {
        		// args[0] must be JSON text such as {"cmd":"setdatas",...}; if parsing fails, jcmd
        		// stays null.
        		jcmd= new JSONObject(args.getString(0));
			}catch (Exception e) {
				JytApp.DebugMsg("调试","异常:",e);
				callbackContext.error(e.getMessage());
			}
			try {
            	// If the command is missing or has no "cmd" field, returning false reports the
            	// action as not handled.
            	if (jcmd==null || jcmd.has("cmd")==false) return false;
            	String cmd=jcmd.getString("cmd");
            	if (cmd.equals("setdatas")) {
    				if (jcmd.has("values") == false) return false;
    				// For example, values [{"key":"a","value":"1"},{"key":"b"}] stores a=1 and
    				// skips the entry without a value; each entry is committed on its own.
    				JSONArray jvalues = jcmd.getJSONArray("values");
    				for (int ii = 0; ii < jvalues.length(); ++ii) {
    					JSONObject jset = jvalues.getJSONObject(ii);
    					if (jset.has("key") == false) continue;
    					if (jset.has("value") == false)continue;
    					String key = jset.getString("key");
    					String value = jset.getString("value");
    					JytApp.getInstance().getDatasSharedPreferences().edit().putString(key, value).commit();
    				}
    				PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
        			pluginResult.setKeepCallback(false);
        			callbackContext.sendPluginResult(pluginResult);
        			return true;
				}
				else if (cmd.equals("getvalues")) {
					if (jcmd.has("keys")==false) return false;
					JSONArray jaout = new JSONArray();
					JSONArray jkeys = jcmd.getJSONArray("keys");
					// For example, keys [{"key":"a","defvalue":"0"}] yields the string
					// [{"key":"a","value":"1"}] once a=1 is stored. Entries lacking key or
					// defvalue are left out, so the output can be shorter than the input.
					for (int ii=0;ii<jkeys.length();++ii)
					{
						JSONObject jset = jkeys.getJSONObject(ii);
						if (jset.has("key")==false)continue;
						if (jset.has("defvalue")==false) continue;
						String key = jset.getString("key");
						String defvalue = jset.getString("defvalue");
						String value = JytApp.getInstance().getDatasSharedPreferences().getString(key, defvalue);
						JSONObject job = new JSONObject();
						job.put("key",key);
						job.put("value", value);
						jaout.put(job);
					}
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,jaout.toString());
        			pluginResult.setKeepCallback(false);
        			callbackContext.sendPluginResult(pluginResult);
        			return true;
				}
			} catch (JSONException e) {
				JytApp.DebugMsg("调试","异常:",e);
				PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR,e.getMessage());
    			pluginResult.setKeepCallback(false);
    			callbackContext.sendPluginResult(pluginResult);
    			return true;
			}
        }
        
        
        
        if (action.equals("debug")) {
        	// With fewer than three arguments nothing is logged, but the call is still answered.
        	if (args.length()>=3) {
        		String params=args.getString(0);
        		String msg=args.getString(1);
        		boolean isdebug=args.getBoolean(2);
        		JytApp.DebugMsg(params,msg,isdebug);
        	}
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);
			return true;
        }
        
        if (action.equals("sethistory")) {
        	activityclassname = cordova.getActivity().getClass().getName();
        	// Only MainActivity updates its history; the second argument is optional, and null is
        	// passed when it is absent.
        	if (activityclassname.equals(MainActivity.class.getName())) {
				if (args.length() >= 2) {
					MainActivity.setHistoryUrl(args.getString(0), args.getString(1));
				} else {
					MainActivity.setHistoryUrl(args.getString(0), null);
				}
			}
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			pluginResult.setKeepCallback(false);
			callbackContext.sendPluginResult(pluginResult);
			return true;
        }
		return false;
	}
	
	
	/**
	 * Shared by all plugin instances and by the static accessors below; synchronization covers
	 * single get, put and remove calls from different threads.
	 */
	private static Map<String,CallbackData> callbackmap=Collections.synchronizedMap(new TreeMap<String,CallbackData>());
	
	/**
	 * Drops the callback registered for the given activity class name; this does nothing if none
	 * is stored.
	 */
	public static void removeJsonCallbackContext(String activityclassname)
	{
		callbackmap.remove(activityclassname);
	}
	
	/**
	 * Returns null when no callback is registered under the class name.
	 */
	public static CallbackData  getJsonCallbackContext(String activityclassname)
	{
		return callbackmap.get(activityclassname);
	}
	
	/**
	 * Daemon timer, so a pending bind check does not keep the process alive; each plugin instance
	 * owns its own timer.
	 */
	private Timer entrytm=new Timer(true);
}
