// Stand-in for the Google Maps CameraUpdateFactory: makes camera updates.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		// Needs no prior map initialization, unlike Google Maps.
		return new CameraUpdate(position, null, 0);
	}

	/** Moves to target at zoom, keeping the bearing. */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(null, target, zoom);
	}
}
