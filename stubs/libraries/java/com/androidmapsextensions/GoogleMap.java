// Stand-in for the android-maps-extensions GoogleMap: keeps markers, camera, settings and the
// my-location fix in memory and draws nothing. Camera changes are reported later on the main thread.
package com.androidmapsextensions;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private String tag = "GoogleMap";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
	private OnCameraChangeListener cameraListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private Location myLocation;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		reportCameraChange();
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setLocationSource(LocationSource source) {
		if (locationSource != null)
			locationSource.deactivate();
		locationSource = source;
		// The source is activated as soon as it is set, whatever setMyLocationEnabled holds,
		// whereas Google Maps activates it only while the my-location layer is enabled.
		if (source != null)
			source.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
					Log.d(tag, "my location: " + location);
				}
			});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	/** Posts one report of the current camera to the listener. */
	void reportCameraChange() {
		final CameraPosition position = cameraPosition;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null)
					cameraListener.onCameraChange(position);
			}
		});
	}
}
