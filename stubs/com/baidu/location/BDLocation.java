/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is a device service and is not
 * served. Only the members the app calls; the location comes from what Android's LocationManager
 * last knew.
 */
package com.baidu.location;

/** A location fix; city and street stay null when no address is known. */
public class BDLocation {

	double latitude;
	double longitude;
	float radius;
	String city;
	String street;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}
}
