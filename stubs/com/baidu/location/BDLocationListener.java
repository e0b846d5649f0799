/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is a device service and is not
 * served. Only the members the app calls; the location comes from what Android's LocationManager
 * last knew.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
