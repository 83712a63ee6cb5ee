/*
 * Stand-in for the Baidu push SDK (no registry serves it): what a request to the push cloud answers to.
 */
package com.baidu.android.pushservice.e;

import java.util.HashMap;

public interface o {
	void a(int errorCode, HashMap<String, String> map);
}
