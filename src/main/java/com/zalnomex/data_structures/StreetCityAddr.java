/*
 * Street and city from a reverse-geocoding answer; the street comes from the route component.
 */
package com.zalnomex.data_structures;

/**
 * A street address found by reverse geocoding.
 */
public class StreetCityAddr {

	private String street;
	private String city;

	public StreetCityAddr(String street, String city) {
		this.street = street;
		this.city = city;
	}

	public String getStreet() {
		return street;
	}
}
