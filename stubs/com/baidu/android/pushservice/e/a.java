/*
 * Stand-in for the Baidu push SDK (no registry serves it): the listener that a bind's result goes to.
 */
package com.baidu.android.pushservice.e;

public interface a {
	/** result: the bind's JSON, as f builds it. */
	void a(int errorCode, String result);
}
