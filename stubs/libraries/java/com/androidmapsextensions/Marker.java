// Stand-in for the android-maps-extensions Marker: a marker placed on the map stand-in.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public class Marker {
	private final LatLng position;

	/**
	 * Only the position survives; the icon is lost.
	 */
	Marker(MarkerOptions options) {
		position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}
}
