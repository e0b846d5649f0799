/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is a native renderer and is not served.
 * Only the members the app calls; it keeps the map state and draws no map.
 */
package com.baidu.mapapi.map;

/** A marker image; the app only passes a null one to MyLocationConfiguration. */
public class BitmapDescriptor {
}
