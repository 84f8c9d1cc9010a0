// Stand-in for the app's events server (the code's https://json.example/): keeps each user's last
// event in memory, starting from events-seed.json. POST / answers the events of the asked types
// within the asked radius (km) of a point; POST .../add/ stores or replaces a user's event.
package com.zalnomex.flirtradar.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventsServer extends LocalServer {
	private final Map<String, JSONObject> events = new LinkedHashMap<>();

	public EventsServer(int port) throws IOException {
		super(port);
		for (Object o : (JSONArray) JSONValue.parse(resource("/events-seed.json")))
			store((JSONObject) o);
	}

	void handle(HttpExchange exchange) throws IOException {
		// The raw form: "//add/" would parse as an authority "add" and the path "/".
		String path = exchange.getRequestURI().toString();
		if (path.endsWith("/add/") || path.endsWith("/add")) {
			store((JSONObject) JSONValue.parse(body(exchange)));
			answer(exchange, 200, "{\"Status\":\"OK\"}");
		} else if (path.equals("/"))
			answer(exchange, 200, query((JSONObject) JSONValue.parse(body(exchange))));
		else
			answer(exchange, 404, "{}");
	}

	@SuppressWarnings("unchecked")
	private synchronized void store(JSONObject in) {
		JSONObject event = new JSONObject();
		for (String key : new String[] { "Lat", "Lng", "IdTyp", "IdUser", "UserName" })
			event.put(key, in.get(key));
		events.put(String.valueOf(in.get("IdUser")), event);
	}

	@SuppressWarnings("unchecked")
	private synchronized String query(JSONObject q) {
		double lat = num(q.get("Lat"));
		double lng = num(q.get("Lng"));
		Map<Long, Double> radiusByType = new LinkedHashMap<>();
		for (Object o : (JSONArray) q.get("Radius")) {
			JSONObject r = (JSONObject) o;
			radiusByType.put((long) num(r.get("IdTyp")), num(r.get("Radius")));
		}
		JSONArray list = new JSONArray();
		for (JSONObject e : events.values()) {
			Double radius = radiusByType.get((long) num(e.get("IdTyp")));
			if (radius != null && distanceKm(lat, lng, num(e.get("Lat")), num(e.get("Lng"))) <= radius)
				list.add(e);
		}
		JSONObject out = new JSONObject();
		out.put("Zoznam", list);
		return out.toJSONString();
	}

	static double num(Object o) {
		return ((Number) o).doubleValue();
	}

	/** Great-circle (haversine) distance in kilometres. */
	static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(a));
	}
}
