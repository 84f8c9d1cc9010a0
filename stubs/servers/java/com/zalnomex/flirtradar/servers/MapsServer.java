// Stand-in for the maps web API (the code's https://maps.googleapis.com/maps/api/), answering from
// maps-data.json: GET place/nearbysearch/json gives the places of the asked types within the
// radius (m), nearest first; GET geocode/json gives the nearest street address.
package com.zalnomex.flirtradar.servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapsServer extends LocalServer {
	private final JSONArray places;
	private final JSONArray streets;

	public MapsServer(int port) throws IOException {
		super(port);
		JSONObject data = (JSONObject) JSONValue.parse(resource("/maps-data.json"));
		places = (JSONArray) data.get("places");
		streets = (JSONArray) data.get("streets");
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// Keys and other parameters are ignored; Google refuses requests without a valid key.
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null)
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		if (path.endsWith("/place/nearbysearch/json"))
			answer(exchange, 200, nearby(params));
		else if (path.endsWith("/geocode/json"))
			answer(exchange, 200, geocode(params.get("latlng")));
		else
			answer(exchange, 404, "{}");
	}

	@SuppressWarnings("unchecked")
	private String nearby(Map<String, String> params) {
		// A missing location or radius throws here; Google answers INVALID_REQUEST.
		String[] at = params.get("location").split(",");
		double lat = Double.parseDouble(at[0]);
		double lng = Double.parseDouble(at[1]);
		double radius = Double.parseDouble(params.get("radius"));
		List<String> types = Arrays.asList(params.get("types").split("\\|"));
		JSONArray found = new JSONArray();
		for (Object o : places) {
			JSONObject p = (JSONObject) o;
			boolean typeMatch = false;
			for (Object t : (JSONArray) p.get("types"))
				typeMatch |= types.contains(t);
			if (typeMatch && metres(lat, lng, p) <= radius)
				found.add(p);
		}
		// Nearest first; Google ranks by prominence unless asked to rank by distance.
		found.sort(Comparator.comparingDouble(p -> metres(lat, lng, (JSONObject) p)));
		JSONArray results = new JSONArray();
		// Results keep only name, types and location; Google also sends fields such as vicinity
		// and place_id.
		for (Object o : found) {
			JSONObject p = (JSONObject) o;
			JSONObject location = new JSONObject();
			location.put("lat", p.get("lat"));
			location.put("lng", p.get("lng"));
			JSONObject geometry = new JSONObject();
			geometry.put("location", location);
			JSONObject r = new JSONObject();
			r.put("name", p.get("name"));
			r.put("types", p.get("types"));
			r.put("geometry", geometry);
			results.add(r);
		}
		JSONObject out = new JSONObject();
		out.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
		out.put("results", results);
		return out.toJSONString();
	}

	@SuppressWarnings("unchecked")
	private String geocode(String latlng) {
		String[] at = latlng.split(",");
		double lat = Double.parseDouble(at[0]);
		double lng = Double.parseDouble(at[1]);
		// Always one result, the nearest listed street however far; Google returns several of
		// differing precision.
		JSONObject s = (JSONObject) streets.stream()
				.min(Comparator.comparingDouble(o -> metres(lat, lng, (JSONObject) o))).get();
		String street = (String) s.get("street");
		String city = (String) s.get("city");
		JSONArray components = new JSONArray();
		components.add(component(street, street, "route"));
		components.add(component(city, city, "locality", "political"));
		components.add(component("Slovakia", "SK", "country", "political"));
		JSONObject result = new JSONObject();
		result.put("formatted_address", street + ", " + city + ", Slovakia");
		result.put("address_components", components);
		JSONArray results = new JSONArray();
		results.add(result);
		JSONObject out = new JSONObject();
		out.put("status", "OK");
		out.put("results", results);
		return out.toJSONString();
	}

	@SuppressWarnings("unchecked")
	private static JSONObject component(String longName, String shortName, String... types) {
		JSONObject c = new JSONObject();
		c.put("long_name", longName);
		c.put("short_name", shortName);
		JSONArray t = new JSONArray();
		t.addAll(Arrays.asList(types));
		c.put("types", t);
		return c;
	}

	private static double metres(double lat, double lng, JSONObject at) {
		return 1000 * EventsServer.distanceKm(lat, lng, EventsServer.num(at.get("lat")), EventsServer.num(at.get("lng")));
	}
}
