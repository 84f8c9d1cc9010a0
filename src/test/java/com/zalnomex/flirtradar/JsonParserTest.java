/*
 * Checks how JsonParser reads events, addresses and places and how it writes the two request
 * bodies, with the app launched before each test and stopped after it.
 */
package com.zalnomex.flirtradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.zalnomex.data_structures.EventDataStruct;
import com.zalnomex.data_structures.StreetCityAddr;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	private App app;
	private JsonParser parser;

	@Before
	public void setUp() throws Exception {
		app = new App().launch();
		parser = new JsonParser();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * One event as the server lists it, always with IdTyp 2.
	 */
	private static String ev(String user, String name, double lat, double lng) {
		return "{\"IdUser\":\"" + user + "\",\"UserName\":\"" + name + "\",\"IdTyp\":2,\"Lat\":" + lat + ",\"Lng\":" + lng + "}";
	}

	@Test
	public void eventListKeepsLastEntryPerUserWithRoundedCoordinates() {
		List<EventDataStruct> list = parser.getEventListFromJson("{\"Zoznam\":[" + ev("a", "Old", 1, 2) + ","
				+ ev("b", "Bo", 3, 4) + "," + ev("a", "New", 48.1234567, 17.1111149) + "]}");
		assertEquals(2, list.size());
		// The order of the two remaining events is not fixed, so user a's entry is picked by its
		// token.
		EventDataStruct a = list.get(0).getUserToken().equals("a") ? list.get(0) : list.get(1);
		assertEquals("New", a.getUserName());
		// Both coordinates are rounded to five places: 48.1234567 becomes 48.12346 and 17.1111149
		// becomes 17.11111.
		assertEquals(new LatLng(48.12346, 17.11111), a.getLocation());
		// An entry holding only IdUser makes the result null instead of a list.
		assertNull(parser.getEventListFromJson("{\"Zoznam\":[{\"IdUser\":\"a\"}]}"));
	}

	private static String comp(String name, String type) {
		// One address component whose second type is always political.
		return "{\"long_name\":\"" + name + "\",\"types\":[\"" + type + "\",\"political\"]}";
	}

	@Test
	public void addressIsRouteAndTheComponentAfterIt() {
		StreetCityAddr addr = parser.getAddressFromJson("{\"results\":[{\"address_components\":[" + comp("7", "street_number")
				+ "," + comp("Obchodna", "route") + "," + comp("Bratislava", "locality") + "," + comp("SK", "country") + "]}]}");
		assertEquals("Obchodna", addr.getStreet());
		// Without a route component there is no address at all.
		assertNull(parser.getAddressFromJson("{\"results\":[{\"address_components\":[" + comp("Bratislava", "locality") + "]}]}"));
	}

	@Test
	public void poiIsFirstResultName() {
		assertEquals("Cafe", parser.getPoiFromJson("{\"results\":[{\"name\":\"Cafe\"},{\"name\":\"Bar\"}]}"));
		assertNull(parser.getPoiFromJson("{\"results\":[]}"));
	}

	@Test
	public void requestsAreWrittenAsTheServerReadsThem() {
		StringBuilder radius = new StringBuilder();
		// Yields eight entries, IdTyp 1 to 8, each with Radius 30, separated by commas.
		for (int t = 1; t <= 8; t++)
			radius.append(t > 1 ? "," : "").append("{\"Radius\":30,\"IdTyp\":").append(t).append("}");
		assertEquals("{\"Lat\":48.5,\"Lng\":17.25,\"Radius\":[" + radius + "]}", parser.getJsonEvents(new LatLng(48.5, 17.25)));
		// The status to send carries Pocet 1 and puts IdUser and UserName last.
		assertEquals("{\"IdTyp\":6,\"Pocet\":1,\"Lat\":48.5,\"Lng\":17.25,\"IdUser\":\"tok\",\"UserName\":\"Ann\"}",
				parser.getJsonEventToSend("tok", new LatLng(48.5, 17.25), 6, "Ann"));
	}
}
