/*
 * Builds JSON request strings and parses JSON responses. One parser reads the server's "Zoznam"
 * event list and removes duplicates per user. Others read geocoding-style "results" for a street
 * and city, a country code, or a place name. Each parser returns null when a JSONException occurs.
 * The builders use json-simple with LinkedHashMap, so keys keep their insertion order.
 */
package com.zalnomex.flirtradar;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.zalnomex.data_structures.EventDataStruct;
import com.zalnomex.data_structures.StreetCityAddr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

public class JsonParser {

	private String tag = "JsonParser";
	private MainActivity content = WsdApp.mainActivity;
	private SharedPreferences settings = content.getSharedPreferences("wsd_user_settings", Context.MODE_PRIVATE);
	
	
	public List<EventDataStruct> getEventListFromJson(String jsonObj)
	{
		// Stays null if parsing throws, so callers get null rather than an empty list.
		List<EventDataStruct> uniqueEventList = null;
		//remove duplicates
		Map<String, EventDataStruct> uniqueEventMap = new HashMap<String, EventDataStruct>();
		
		try {
			JSONObject obj = new JSONObject(jsonObj);
	        JSONArray arr = obj.getJSONArray("Zoznam");
			
			for(int i = 0; i <= arr.length() - 1; i++)
			{
				JSONObject arrItem = arr.getJSONObject(i);
		        
		        // Each coordinate passes through ConvertHelper.round with 5 before the LatLng is
		        // built; EventsPage later matches rows by comparing these locations.
		        double lat = ConvertHelper.round(arrItem.getDouble("Lat"), 5);
		        double lng = ConvertHelper.round(arrItem.getDouble("Lng"), 5);
		        int type = arrItem.getInt("IdTyp");
		        String IdUser = arrItem.getString("IdUser");
		        String userName = arrItem.getString("UserName");
		        
		        // The map is keyed by IdUser, so a later item from the same user replaces the
		        // earlier one; three items from two users yield two events, keeping each user's
		        // last item.
		        uniqueEventMap.put(IdUser, new EventDataStruct(IdUser, userName, new LatLng(lat, lng) , type, false));
			} 
			
			// HashMap iteration order is unrelated to the server's order, so the list order is not
			// preserved.
			uniqueEventList = new ArrayList<EventDataStruct>(uniqueEventMap.values());
			Log.d(tag, "no uniq list size: " + arr.length() + " uniq list size:" + uniqueEventMap.size());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return uniqueEventList;	
	}
	
	@SuppressWarnings("unchecked")
	public String getJsonEvents(LatLng location)
	{
		double lat = location.latitude;
		double lng = location.longitude;

		List<EventDataStruct> listEvents = new ArrayList<EventDataStruct>();
		
		// One radius entry per event type 1 to 8, each with a radius of 30.
		Integer[] types = { 1, 2, 3, 4, 5, 6, 7, 8};
		
		JSONArray arrRadius = new JSONArray();
		try {
			for(int i = 0; i <= types.length - 1; i++) {
				
				JSONObject innerObj = new JSONObject();
				innerObj.put("Radius", 30);
				innerObj.put("IdTyp", types[i]);
				
				arrRadius.put(innerObj);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// LinkedHashMap makes the output list Lat, Lng and Radius in that order.
		Map obj=new LinkedHashMap();
        obj.put("Lat",lat);
        obj.put("Lng",lng);
        obj.put("Radius",arrRadius);
        
        return JSONValue.toJSONString(obj);
	}
	
	//IdTyp = type of event
	@SuppressWarnings("unchecked")
	public String getJsonEventToSend(String userToken, LatLng location, int type, String userName)
	{
		Map obj= new LinkedHashMap();

        obj.put("IdTyp",type);
        // Pocet is always sent as 1.
        obj.put("Pocet",1);
        obj.put("Lat",location.latitude);
        obj.put("Lng",location.longitude);
        obj.put("IdUser", userToken);
        obj.put("UserName", userName);
        
        
        return JSONValue.toJSONString(obj);
	}
	
	public StreetCityAddr getAddressFromJson(String jsonString) {
		String street = null;
		String city = null;
		StreetCityAddr streetCityAddr = null;
		
		try {
			JSONObject jsonBigObj = new JSONObject(jsonString);

			//results (holds all addresses)
			JSONArray arrAddrComp = jsonBigObj.getJSONArray("results");
			
			//get the first address from results
			JSONObject jsonInn = arrAddrComp.getJSONObject(0);
			//get all address components of the first address
			arrAddrComp = jsonInn.getJSONArray("address_components");
			
			//search for needed types
			for(int i = 0; i <= arrAddrComp.length() - 1; i++) {
				jsonInn = arrAddrComp.getJSONObject(i);
				//get its array of types
				JSONArray arrTmp = jsonInn.getJSONArray("types");
				
				//if type is 'route' - get its long name, take next item - get its long name
				if(arrTmp.getString(0).equals("route")) {
					street = jsonInn.getString("long_name");
					// The city is the component right after the route. If the route is the last
					// component, getJSONObject(i + 1) throws and the method returns null. With
					// several route components, the last one wins.
					city = arrAddrComp.getJSONObject(i + 1).getString("long_name");
				}				
			}
			
			// Both parts are required; otherwise the result is null.
			if(street != null && city != null)
				streetCityAddr = new StreetCityAddr(street, city);
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return streetCityAddr;
		
	}
	
		public String getCountryFromJson(String jsonString) {
			int i;
			String country = null;
			try {
				JSONObject jsonBigObj = new JSONObject(jsonString);
	
				//results (holds all addresses)
				JSONArray arrAddrComp = jsonBigObj.getJSONArray("results");
				
				//get the first address from results
				JSONObject jsonInn = arrAddrComp.getJSONObject(0);
				//get all address components of the first address
				arrAddrComp = jsonInn.getJSONArray("address_components");
				
				//search for needed types
				for(i = 0; i <= arrAddrComp.length() - 1; i++) {
					jsonInn = arrAddrComp.getJSONObject(i);
					//get its array of types
					JSONArray arrTmp = jsonInn.getJSONArray("types");
					
					// Only the first entry of each component's types is checked, and the first
					// country match ends the loop.
					if(arrTmp.getString(0).equals("country")) {
						country = jsonInn.getString("short_name");
						Log.d(tag, "found country:" + country);
						break;
					}				
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return country;
			
		}
	
	
	public String getPoiFromJson(String jsonString) {
		String poi = null;
		
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
	        JSONArray arr = jsonObj.getJSONArray("results");
	        
			// Only the first result is used; an empty results array throws, and the method returns
			// null.
			jsonObj = arr.getJSONObject(0);

			poi = jsonObj.getString("name");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return poi;
	}
	
}
