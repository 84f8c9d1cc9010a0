/*
 * Timing and server settings read by the app at run time; App reassigns both URLs, and
 * MainActivityTest idles the looper by both periods.
 */
package com.zalnomex.flirtradar;

public class Config {

	// milliseconds between two loads of the nearby events
	public static int timeGetEvents = 30 * 1000;
	// milliseconds between two sends of the user's own status
	public static int timeUpdateOwnStatus = 60 * 1000;

	// base addresses of the events server and of the maps web API
	public static String eventsServerUrl = "https://json.example/";
	public static String mapsApiUrl = "https://maps.googleapis.com/maps/api/";
}
