/*
 * Holds one event as the app handles it: the poster's token and name, position and status type as
 * read from the events server, plus values the app fills in later, such as whether a warning was
 * shown, the distance from the device and a nearby place name.
 */
package com.zalnomex.data_structures;

import com.google.android.gms.maps.model.LatLng;

/**
 * An event of one user: the status type he posted, where, and what the app found out about it.
 */
public class EventDataStruct {

	/**
	 * The parser keeps one event per token, the last one read; the app's own status is looked up
	 * on the server by its token.
	 */
	private String userToken;
	private String userName;
	private LatLng location;
	private int type;
	private boolean alerted;
	private float distance;
	/**
	 * Null until setPOI is called; the list test waits for every event to have one before checking
	 * rows.
	 */
	private String poi;
	private String street;
	private String city;

	public EventDataStruct() {
	}

	public EventDataStruct(String userToken, String userName, LatLng location, int type, boolean alerted) {
		this.userToken = userToken;
		this.userName = userName;
		this.location = location;
		this.type = type;
		this.alerted = alerted;
	}

	public String getUserToken() {
		return userToken;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public LatLng getLocation() {
		return location;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean getAlerted() {
		return alerted;
	}

	public void setAlerted(boolean alerted) {
		this.alerted = alerted;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistane(float distance) {
		this.distance = distance;
	}

	public String getPOI() {
		return poi;
	}

	public void setPOI(String poi) {
		this.poi = poi;
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}
}
