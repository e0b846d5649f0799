/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is a native renderer and is not served.
 * Only the members the app calls; it keeps the map state and draws no map.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context appContext;

	/** The real SDK loads its native libraries here; the stand-in only keeps the context. */
	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
