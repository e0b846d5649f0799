/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is a native renderer and is not served.
 * Only the members the app calls; it keeps the map state and draws no map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map's centre and/or zoom level; null means unchanged. */
public class MapStatusUpdate {

	final LatLng target;
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
