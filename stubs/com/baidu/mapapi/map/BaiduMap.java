/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which is a native renderer and is not served.
 * Only the members the app calls; it keeps the map state and draws no map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * The map controller of a MapView. It keeps the state the app sets (centre, zoom, my-location
 * layer) and asks its MapView to show it as text.
 */
public class BaiduMap {

	private final MapView mapView;
	private LatLng target;
	private float zoom = 12;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.refresh();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		if (myLocationConfiguration != null
				&& myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING
				&& data != null) {
			target = new LatLng(data.latitude, data.longitude);
		}
		mapView.refresh();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		if (configuration != null
				&& configuration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING
				&& myLocationData != null) {
			target = new LatLng(myLocationData.latitude, myLocationData.longitude);
		}
		mapView.refresh();
	}

	/**
	 * Sets the centre and zoom at once; the real SDK animates the change.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
		mapView.refresh();
	}

	String describe() {
		StringBuilder sb = new StringBuilder("地图（替代视图，不绘制地图）\n");
		sb.append("中心：").append(target == null ? "未设置" : target.toString());
		sb.append("    缩放：").append(zoom);
		if (myLocationEnabled) {
			sb.append("\n我的位置：");
			if (myLocationData == null) {
				sb.append("定位中…");
			} else {
				sb.append(new LatLng(myLocationData.latitude, myLocationData.longitude).toString())
						.append("（精度 ").append(myLocationData.accuracy).append(" 米）");
			}
		}
		return sb.toString();
	}
}
