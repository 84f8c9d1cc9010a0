/*
 * Carries a lookup result for an event's position: a nearby place name with street and city, of
 * which only the place name is read back.
 */
package com.zalnomex.data_structures;

/**
 * Where an event is: the place of interest found nearby, or else its street and city.
 */
public class PoiStreetCityAddr {

	private String poi;
	private String street;
	private String city;

	public PoiStreetCityAddr(String poi, String street, String city) {
		this.poi = poi;
		this.street = street;
		this.city = city;
	}

	public String getPoi() {
		return poi;
	}
}
