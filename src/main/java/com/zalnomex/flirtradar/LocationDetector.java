/*
 * Single source of device positions for the process. tryStartRequestForLocation subscribes to
 * every enabled provider; each fix is stored, handed to the map's location layer while activate
 * holds a listener, and sent to every registered callback. WsdApp.mainActivity must be set before
 * the first getInstance, because the constructor takes the location service from it.
 */
package com.zalnomex.flirtradar;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the device's location from GPS and network, and hands each fix to the map and to the
 * callbacks (message 12 with the Location).
 */
public class LocationDetector implements LocationSource, LocationListener {

	private final int UPDATE_LOCATION = 12;

	private String tag = "LocationDetector";
	/**
	 * Created on the first getInstance and kept for the process; App clears it by reflection
	 * between tests.
	 */
	private static LocationDetector instance;
	private MainActivity content;
	private LocationManager locationManager;
	private OnLocationChangedListener mapListener;
	/**
	 * Never cleared; a callback added twice is called twice per fix.
	 */
	private List<Handler.Callback> callbacks = new ArrayList<Handler.Callback>();
	private Location lastLocation;

	private LocationDetector() {
		content = WsdApp.mainActivity;
		locationManager = (LocationManager) content.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationDetector getInstance() {
		if (instance == null) {
			instance = new LocationDetector();
		}
		return instance;
	}

	public void addCallback(Handler.Callback cb) {
		callbacks.add(cb);
	}

	public void tryStartRequestForLocation() {
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			if (locationManager.isProviderEnabled(provider)) {
				Log.d(tag, "requesting updates from " + provider);
				// At most one update every 10 s and only after 10 m of movement. With both
				// providers on, GPS comes first, so its last known position seeds lastLocation and
				// the network one is then skipped.
				locationManager.requestLocationUpdates(provider, 10000, 10, this);
				Location known = locationManager.getLastKnownLocation(provider);
				if (lastLocation == null && known != null) {
					onLocationChanged(known);
				}
			}
		}
	}

	/**
	 * Removes this listener from every provider, network included.
	 */
	public void stopRequestGpsLocationUpdates() {
		Log.d(tag, "stopRequestGpsLocationUpdates()");
		locationManager.removeUpdates(this);
	}

	/**
	 * Null until the first fix arrives.
	 */
	public LatLng getLastKnowLocation() {
		if (lastLocation == null) {
			return null;
		}
		return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mapListener = listener;
		// Replays the stored fix so the map shows a position without waiting for the next update.
		if (lastLocation != null) {
			mapListener.onLocationChanged(lastLocation);
		}
	}

	@Override
	public void deactivate() {
		mapListener = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d(tag, "onLocationChanged: " + location);
		lastLocation = location;
		if (mapListener != null) {
			mapListener.onLocationChanged(location);
		}
		for (Handler.Callback cb : callbacks) {
			cb.handleMessage(new Handler().obtainMessage(UPDATE_LOCATION, location));
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
