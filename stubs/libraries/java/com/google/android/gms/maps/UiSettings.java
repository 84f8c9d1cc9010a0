// Stand-in for the Google Maps UiSettings: keeps the map's control and gesture flags.
package com.google.android.gms.maps;

public final class UiSettings {
	/**
	 * Flags are only stored; no map reads them.
	 */
	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = true;
	private boolean scrollGesturesEnabled = true;
	private boolean compassEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
