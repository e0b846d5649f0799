/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which is a device service and is not
 * served. Only the members the app calls; the location comes from what Android's LocationManager
 * last knew.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * On start() it reports to its listeners, on the main thread, the newest location that
 * LocationManager last knew over the GPS, network and passive providers (nothing when there is
 * none or the permission is missing), then again every scan span while started. When the option
 * asks for an address, the city and street come from Android's Geocoder if the device has one.
 */
public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			final LocationClientOption current = option;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final BDLocation location = locate(current);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!started) {
								return;
							}
							if (location != null) {
								for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
									l.onReceiveLocation(location);
								}
							}
							if (current.scanSpan >= 1000) {
								handler.postDelayed(scan, current.scanSpan);
							}
						}
					});
				}
			}).start();
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private BDLocation locate(LocationClientOption option) {
		Location best = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		for (String provider : PROVIDERS) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// provider unknown on this device
			}
		}
		if (best == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.latitude = best.getLatitude();
		location.longitude = best.getLongitude();
		location.radius = best.getAccuracy();
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					location.city = addresses.get(0).getLocality();
					location.street = addresses.get(0).getThoroughfare();
				}
			} catch (Exception e) {
				// no address: city and street stay null
			}
		}
		return location;
	}
}
