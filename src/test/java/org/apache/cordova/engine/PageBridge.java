package org.apache.cordova.engine;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.NativeToJsMessageQueue;

/**
 * Stands in for a page's JavaScript in the activity's Cordova web view: calls the plugin through
 * PluginManager.exec, as the JS bridge does, and keeps what comes back for each callback id.
 */
public class PageBridge extends NativeToJsMessageQueue.BridgeMode {
	private final List<String> received = new ArrayList<String>();
	private final SystemWebViewEngine engine;
	private int calls;

	public PageBridge(Activity activity) {
		// The engine of the web view with id 100 holds both the plugin manager and the queue of
		// messages to the page.
		engine = (SystemWebViewEngine) ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getEngine();
		engine.nativeToJsMessageQueue.addBridgeMode(this);
		// Makes this mode, added last, the active one. The index must match its place in the
		// queue's list of modes.
		engine.nativeToJsMessageQueue.setBridgeMode(4);
	}

	/** cordova.exec(…, "WebFunc", action, args); returns the call's callback id. */
	public String exec(String action, String argsJson) {
		// Ids are unique within one bridge, so that answers can tell the calls apart.
		String callbackId = "WebFunc" + (++calls);
		engine.pluginManager.exec("WebFunc", action, callbackId, argsJson);
		return callbackId;
	}

	/** What the callback got, oldest first, each as "S|F keep status payload", e.g. "S11 strue". */
	public List<String> answers(String callbackId) {
		List<String> answers = new ArrayList<String>();
		for (String message : received) {
			// Each message reads "length S11 id spayload". Splitting into at most four parts keeps
			// any spaces in the payload.
			String[] parts = message.split(" ", 4);
			if (parts[2].equals(callbackId)) {
				answers.add(parts[1] + " " + parts[3]);
			}
		}
		return answers;
	}

	@Override
	public void onNativeToJsMessageAvailable(NativeToJsMessageQueue queue) {
		// Drains everything queued. false means the pop does not come from an online event.
		for (String message; (message = queue.popAndEncode(false)) != null;) {
			received.add(message);
		}
	}
}
