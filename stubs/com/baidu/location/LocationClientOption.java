/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is a device service and is not
 * served. Only the members the app calls; the location comes from what Android's LocationManager
 * last knew.
 */
package com.baidu.location;

public class LocationClientOption {

	String coorType = "gcj02";
	int scanSpan;
	boolean isNeedAddress;
	boolean needDeviceDirect;

	/** Kept only: the stand-in reports the device's coordinates (WGS84) as they are. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 the client reports once, as the SDK does. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	/**
	 * Unused here; the real SDK then reports the device direction.
	 */
	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}
