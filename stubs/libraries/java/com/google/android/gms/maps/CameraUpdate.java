// Stand-in for the Google Maps CameraUpdate: a change of camera, applied by the map stand-in.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLng target;
	private final float zoom;

	/**
	 * The real class is opaque; here the update's parts stay readable through applyTo.
	 */
	CameraUpdate(CameraPosition position, LatLng target, float zoom) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
	}

	/** The camera after this update, from the camera before it (used by the map stand-in). */
	public CameraPosition applyTo(CameraPosition current) {
		if (position != null)
			return position;
		return CameraPosition.builder(current).target(target).zoom(zoom).build();
	}
}
