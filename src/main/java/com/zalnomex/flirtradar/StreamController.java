/*
 * Fetches nearby events from the events server, merges them with the previously received list, and
 * hands the results to registered Handler callbacks. The public entry points (getNewEvents,
 * sendNewEvent, getNewAddresses) each start a DataSender task. Its background step does the
 * network calls and list merging, then onPostExecute or onProgressUpdate dispatch Messages to the
 * callbacks on the main thread. Location, type and userName are stored on the instance before a
 * task starts, and the static oldList carries the last merged, distance-sorted list between
 * fetches and into the address lookup. Notification filtering reads radii and warn flags from the
 * "wsd_user_settings" preferences.
 */
package com.zalnomex.flirtradar;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.zalnomex.data_structures.EventDataStruct;
import com.zalnomex.data_structures.PoiStreetCityAddr;
import com.zalnomex.data_structures.StreetCityAddr;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StreamController implements Handler.Callback {

	/**
	 * Message what codes placed on the Messages dispatched to callbacks.
	 */
	private final int OBTAIN_NEW_EVENTS = 10;
	private final int SERVER_GET_RESULTS = 11;
	private final int OBTAIN_ADDRESS = 16;
	private final int OBTAIN_FOUND_ADDRESS = 17;
	private final int OBTAIN_ONLY_NEW_FULL_EVENTS = 18;

	/**
	 * One-element output buffer reused by getDistance and setDistance for
	 * Location.distanceBetween; each call overwrites distance[0].
	 */
	private float[] distance;
	private List<EventDataStruct> newList;
	/**
	 * Static, so it is shared by every instance and survives between fetches; after each
	 * successful getEvents it holds the merged list sorted by distance, which getNewAddresses and
	 * the callbacks read.
	 */
	private static List<EventDataStruct> oldList = new ArrayList<EventDataStruct>();

	/**
	 * Events from the latest fetch whose user token was not seen before and that pass matchByType;
	 * cleared at the start of every isUpdated call.
	 */
	private List<EventDataStruct> newEventsOnlyList;
	/**
	 * Subset of newEventsOnlyList within the per-type radius and with a resolved place name, or
	 * null when notifications are off or it is the first load.
	 */
	List<EventDataStruct> newEventsOnlyFull;

	private String userName;
	private int type;
	private LatLng location;

	/**
	 * Replaces the whole callback list, so callbacks passed to the constructor are dropped unless
	 * passed again.
	 */
	public void setCallbacks(Callback... cbs) {
		callBacks.clear();
		for (Callback cb : cbs) {
			callBacks.add(cb);
		}
	}

	/**
	 * Returns the first instance constructed, or null before any construction.
	 */
	public static StreamController getInstance() {
		return instance;
	}

	/**
	 * Only what 40 is handled: arg1 from 1 to 4 selects which radius is replaced by the Integer in
	 * obj, so later needNotify checks use the new radius; other arg1 values are ignored. Returning
	 * false means the message is not marked as fully handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Log.d(tag, "handlerMessage , what:" + msg.what + " , radius type:"
				+ msg.obj);
		switch (msg.what) {
		case 40:
			switch (msg.arg1) {
			case 1:
				radiusType1Value = (Integer) msg.obj;
				break;
			case 2:
				radiusType2Value = (Integer) msg.obj;
				break;
			case 3:
				radiusType3Value = (Integer) msg.obj;
				break;
			case 4:
				radiusType4Value = (Integer) msg.obj;
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * The location is stored on the instance because the background request and the distance
	 * calculations read this field, not a parameter.
	 */
	public void getNewEvents(LatLng location) {
		this.location = location;
		Log.d(tag, "getNewEvents() called");
		new DataSender("getEvents").execute();
	}

	Callback cbForInstance;

	/**
	 * The callback is kept in cbForInstance and receives one OBTAIN_FOUND_ADDRESS message per
	 * event whose place name is resolved.
	 */
	public void getNewAddresses(Callback cb) {
		cbForInstance = cb;

		Log.d(tag, "getNewAddresses() called");
		new DataSender("getNewAddresses").execute();
	}

	/**
	 * Parameters are kept in fields because DataSender reads them from there when it builds the
	 * request.
	 */
	public void sendNewEvent(LatLng location, int type, String userName) {
		this.location = location;
		this.type = type;
		this.userName = userName;

		Log.d(tag, "sendNewEvent() called");
		new DataSender("sendEvent").execute();
	}

	/**
	 * The action string picks the branch: doInBackground does the network and list work off the
	 * main thread, while onPostExecute and onProgressUpdate run on the main thread and dispatch
	 * results.
	 */
	private class DataSender extends AsyncTask<String, EventDataStruct, String> {
		String action;
		String jsonResultString;
		boolean timeLimitSend;

		public DataSender(String action) {
			this.action = action;
		}

		/**
		 * Returns the server response for getEvents and sendEvent; the getNewAddresses branch
		 * never assigns jsonResultString, so it returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			Log.d(tag, "doInBackground() invoked");
			if (action == "getEvents") {
				Log.d(tag,
						"getEvents, dataToSend:"
								+ new JsonParser()
										.getJsonEvents(StreamController.this.location));

				jsonResultString = new ServerCall()
						.executeJsonHttpPostRequestJson(
								Config.eventsServerUrl,
								new JsonParser()
										.getJsonEvents(StreamController.this.location));
				// A null response skips the merge entirely, leaving oldList from the previous
				// fetch in place.
				if (jsonResultString != null) {
					Log.d(tag, "getEvents, jsonResultString:"
							+ jsonResultString);

					newList = new JsonParser()
							.getEventListFromJson(jsonResultString);

					// Cleared first so a notification list from an earlier fetch is not sent again
					// when this fetch finds nothing new.
					if (newEventsOnlyFull != null) {
						newEventsOnlyFull.clear();
					}

					// isUpdated also removes the user's own events from newList and swaps known
					// events for the refreshed old objects, so it must run before newList becomes
					// oldList.
					if (isUpdated()) {
						Log.d(tag, "is Updated ! ");
						updatedCount++;

						if (oldList == null) {
							newEventsOnlyList = newList;
							Log.d(tag, "oldList == null !");
						}

						// Place-name lookups for notifications, each costing network requests,
						// happen only after the first load and only when new matching events
						// exist.
						if (MainActivity.notificationE
								&& !MainActivity.firstTimeLoadData
								&& newEventsOnlyList.size() > 0) {
							
							newEventsOnlyFull = getPopulatedListWithAddress(newEventsOnlyList);
							
							Log.d(tag, "newEventsOnlyList: "
									+ newEventsOnlyList.size()
									+ ", newEventsOnlyFull:"
									+ newEventsOnlyFull.size());

						} else {
							newEventsOnlyFull = null;
						}
					} else {
						Log.d(tag, "is not Updated !");
					}
					
					
					// Sorting collapses events with equal distance, so oldList can end up shorter
					// than newList.
					if(newList.size()>0){
						oldList = getSortedEvents(newList);
					}else{
						oldList = newList;
					}

					Log.d(tag, "oldList size:" + oldList.size() );
				}
			} else if (action == "sendEvent") {
				timeLimitSend = false;
				Log.d(tag,
						"json send event:"
								+ new JsonParser().getJsonEventToSend(settings
										.getString("user_token",
												"no_token_exist"),
										getRoundedLocation(location, 5),
										type, userName));
				// The token falls back to "no_token_exist" when none is stored, and the location
				// is rounded to five decimals before it is sent.
				jsonResultString = new ServerCall()
						.executeHttpPostRequestJson(
								Config.eventsServerUrl + "/add/",
								new JsonParser()
										.getJsonEventToSend(
												settings.getString("user_token",
														"no_token_exist"),
												getRoundedLocation(
														location, 5),
												type, userName));

				Log.d(tag, "jsonResultString: " + jsonResultString);
			} else if (action == "getNewAddresses") {
				// Reset to 0 here and set to 1 after the loop; onProgressUpdate forwards its value
				// as arg1.
				finishedGettingAddress = 0;
				Log.d(tag, "getNewAddresses()");

				if (!getAddressesYet) {
					getAddressesYet = true;
				}

				int x = 0;
				int i = -1;
				Log.d(tag, "1 getNewAddresses size tempList:" + oldList.size());

				// The index i tracks the position in oldList so the updated event can be written
				// back with set. Events already alerted are skipped, so a repeated call only
				// resolves events added or changed since the last one.
				if (oldList.size() > 0) {
					for (EventDataStruct eventStruct : oldList) {
						i += 1;
						if (!eventStruct.getAlerted()) {
							x++;
							PoiStreetCityAddr address = getAddrFromLocation(eventStruct
									.getLocation());
							Log.d(tag, "getNewAddresses:" + x + " , "
									+ (address != null ? address.getPoi() : null));

							// A failed lookup leaves the event unalerted, so the next call retries
							// it; a missing POI is stored as an empty string.
							if (address != null) {
								if (address.getPoi() == null) {
									eventStruct.setPOI("");
								} else {
									eventStruct.setPOI(address.getPoi());
								}

								eventStruct.setAlerted(true);
								oldList.set(i, eventStruct);
								publishProgress(eventStruct);
							} else {
								Log.d(tag,
										"NO SUCCES FOUND ADDRESS !: "
												+ eventStruct.getLocation());
							}
						}
					}

					finishedGettingAddress = 1;
					Log.d(tag, "getNewAddresses count:" + x);
				}
			}

			return jsonResultString;
		}

		/**
		 * Builds a new LatLng with both coordinates passed through ConvertHelper.round to the
		 * given number of decimals; the input is not modified.
		 */
		private LatLng getRoundedLocation(LatLng location, int decimals) {
			Log.d(tag,
					"before newLatLng():" + ConvertHelper.round(location.latitude, decimals));
			LatLng location_new = new LatLng(ConvertHelper.round(location.latitude, decimals),
					ConvertHelper.round(location.longitude, decimals));
			Log.d(tag, "after newLatLng():" + location_new);

			return location_new;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d(tag, "onPostExecute result:" + result);

			// Runs for getEvents even when the response was null; then no callback is notified,
			// but the first-load flag, the loading dialog and the progress bar are still reset.
			if (action == "getEvents") {
				Log.d(tag,
						"oldList size:" + oldList.size() + ", newList size:"
								+ newList.size());

				if (result != null && newList != null) {
					for (Callback cb : callBacks) {
						Log.d(tag,
								"notification cond:"
										+ content.isFullApp()
										+ ", "
										+ MainActivity.notificationE
										+ ", "
										+ MainActivity.firstLocalized
										+ ", "
										+ MainActivity.firstTimeLoadData);

						// NotificationManager callbacks get OBTAIN_ONLY_NEW_FULL_EVENTS only for a
						// full app with notifications enabled, after first localization and
						// outside the first load.
						if (content.isFullApp()
								&& MainActivity.notificationE
								&& MainActivity.firstLocalized
								&& !MainActivity.firstTimeLoadData) {
							
							if (cb instanceof NotificationManager) {
								Log.d(tag, "Instance is NotificationManager");

								if (newEventsOnlyFull != null
										&& newEventsOnlyFull.size() > 0) {

									Log.d(tag, "newEventsOnlyFull size:"
											+ newEventsOnlyFull.size());

									cb.handleMessage(new Handler()
											.obtainMessage(
													OBTAIN_ONLY_NEW_FULL_EVENTS,
													newEventsOnlyFull));
								}
							}

						} else {
							Log.d(tag, "notification Disable");
						}

						// Every callback, NotificationManager included, gets OBTAIN_NEW_EVENTS.
						// arg1 is 1 when new matching events arrived and 0 otherwise, arg2 is 1
						// during the first load, and obj is the full sorted oldList.
						if (newEventsOnlyList.size() > 0) {

							Log.d(tag,
									"OBTAIN_NEW_EVENTS, size:"
											+ newEventsOnlyList.size()
											+ "oldList size:" + oldList.size()
											+ ", oldListSorted size:"
											+ getSortedEvents(oldList).size());

							cb.handleMessage(new Handler().obtainMessage(
									OBTAIN_NEW_EVENTS, 1,
									MainActivity.firstTimeLoadData ? 1 : 0,
									oldList));
						} else {
							cb.handleMessage(new Handler().obtainMessage(
									OBTAIN_NEW_EVENTS, 0,
									MainActivity.firstTimeLoadData ? 1 : 0,
									oldList));
						}
					}

				}

				changedListsSizes = false;

				// The first-load flag is cleared only after the callbacks ran, so they still see
				// arg2 = 1 on that first delivery.
				if (MainActivity.firstTimeLoadData) {
					MainActivity.firstTimeLoadData = false;
					firstTimeBlocked = true;
				} else {
					firstTimeBlocked = false;
				}

				content.hideLoadingDataDialog();
				content.setProgressStatus(View.GONE);
				// Notifications are switched back on after every getEvents result.
				MainActivity.notificationE = true;
				
			} else if (action == "sendEvent") {
				if (jsonResultString != null) {
					Log.d(tag,
							"Succes sentNewEvent:"
									+ new JsonParser().getJsonEventToSend(
											settings.getString("user_token",
													"no_token_exist"),
											location, type, userName));
				} else {
					Log.d(tag, "Error sentNewEvent");
				}
			}
		}

		/**
		 * Forwards each event published by getNewAddresses to cbForInstance with what
		 * OBTAIN_FOUND_ADDRESS, the event in obj and finishedGettingAddress in arg1.
		 */
		@Override
		protected void onProgressUpdate(EventDataStruct... value) {
			if (value != null) {
				Log.d(tag, "OBTAIN_FOUND_POI " + value[0].getPOI());

				cbForInstance.handleMessage(new Handler()
						.obtainMessage(OBTAIN_FOUND_ADDRESS,
								finishedGettingAddress, 0, value[0]));
			}
		}
	}

	// Orders events by distance; events with equal distance collapse into one
	private List<EventDataStruct> getSortedEvents(List<EventDataStruct> tempList) {
		// A later event with the same distance key replaces the earlier one, and TreeMap orders
		// keys ascending: for distances 50, 20, 50 the result is the event at 20 followed by the
		// second event at 50.
		HashMap<Float, EventDataStruct> eventsFull = new HashMap<Float, EventDataStruct>();

		for (EventDataStruct event : tempList) {
			eventsFull.put(event.getDistance(), event);
		}

		Log.d(tag, "getSortedEvents eventsFull:" + eventsFull.size());

		Map<Float, EventDataStruct> sortedMap = new TreeMap<Float, EventDataStruct>(
				eventsFull);
		Log.d(tag, "getSortedEvents sortedMap:" + sortedMap.size());

		List<EventDataStruct> sortedList = new ArrayList<EventDataStruct>(
				sortedMap.values());
		Log.d(tag, "getSortedEvents sortedList:" + sortedList.size());

		return sortedList;
	}

	private float getDistanceBetween(LatLng location1, LatLng location2) {
		float[] distance = new float[1];

		Location.distanceBetween(location1.latitude, location1.longitude,
				location2.latitude, location2.longitude, distance);

		return distance[0];
	}

	/**
	 * Distance from the stored location to the event, computed into the shared buffer; location
	 * must already have been set by getNewEvents or sendNewEvent.
	 */
	private float getDistance(EventDataStruct event) {
		Location.distanceBetween(location.latitude, location.longitude, event
				.getLocation().latitude, event.getLocation().longitude, distance);

		return distance[0];
	}

	/**
	 * Same computation as getDistance, but stores the result on the event and returns that same
	 * event.
	 */
	private EventDataStruct setDistance(EventDataStruct event) {
		Location.distanceBetween(location.latitude, location.longitude, event
				.getLocation().latitude, event.getLocation().longitude, distance);
		event.setDistane(distance[0]);

		return event;
	}

	/**
	 * Merges newList with oldList by user token and returns true when an unseen token arrived or
	 * the list sizes differ. Example: oldList holds A and B, and newList holds A, C and the user's
	 * own token. The own entry is removed, A is replaced by the old A object refreshed with the
	 * new type, location, name and distance, and C is new and gets its distance, so the result is
	 * true.
	 */
	private boolean isUpdated() {
		boolean isUpdated = false;
		newEventsOnlyList.clear();

		Log.d(tag, "1. newList size:" + newList.size());

		if (newList.size() != oldList.size()) {
			changedListsSizes = true;
		}

		Iterator<EventDataStruct> it1 = newList.iterator();
		int i = 0;
		while (it1.hasNext()) {

			EventDataStruct newEvent = it1.next();

			boolean isNew = true;

			Log.d(tag, "1. User name:" + newEvent.getUserName() + " , "
					+ newEvent.getUserToken());

			// Own events are dropped with the iterator's remove, and i advances only in the else
			// branch, so it stays equal to the current element's position after removals.
			if (newEvent.getUserToken().equals(
					settings.getString("user_token", null))) {
				Log.d(tag,
						"2. It is own type, let pass that !:"
								+ newEvent.getUserName() + " , "
								+ newEvent.getUserToken());
				it1.remove();
			} else {
				for (EventDataStruct oldEvent : oldList) {

					if ((newEvent.getUserToken()).equals(oldEvent.getUserToken())) {

						// Reusing the old object keeps what the setters below leave alone, such as
						// a resolved POI, while alerted is reset so the address lookup runs again.
						oldEvent.setDistane(getDistance(newEvent));

						oldEvent.setType(newEvent.getType());
						oldEvent.setLocation(newEvent.getLocation());
						oldEvent.setUserName(newEvent.getUserName());
						oldEvent.setAlerted(false);

						newList.set(i, oldEvent);
						isNew = false;
						break;
					}

				}

				if (isNew) {
					Log.d(tag, "comming new Event !: " + newEvent.getLocation());

					isUpdated = true;

					if (matchByType(newEvent.getType())) {

						// Only collected when notifications are enabled
						if (MainActivity.notificationE)
							newEventsOnlyList.add(newEvent);
					}

					newEvent.setAlerted(false);

					newList.set(i, setDistance(newEvent));

				}

				i += 1;
			}
		}

		// A size change alone also counts as an update, for example when an event disappeared from
		// the server list.
		if (!isUpdated && changedListsSizes) {
			isUpdated = true;
		}

		Log.d(tag, "2. newList size: " + newList.size());
		Log.d(tag, "isUpdated:" + isUpdated + ", newEventsOnlyList size: "
				+ newEventsOnlyList.size());

		return isUpdated;
	}

	/**
	 * Searching type 0 accepts event types below 5, 1 accepts types above 4 and 2 accepts all; any
	 * other stored value rejects every type.
	 */
	private boolean matchByType(int type) {
		boolean match = false;

		if (getSearchingType() == 0) {
			if (type < 5) {
				match = true;
			}
		}

		if (getSearchingType() == 1) {
			if (type > 4) {
				match = true;
			}
		}

		if (getSearchingType() == 2) {
			match = true;
		}

		return match;
	}

	/**
	 * Defaults to 2, which matches all types, when no preference is stored.
	 */
	private int getSearchingType() {
		return settings.getInt("searching_for_type", 2);
	}

	/**
	 * Returns only events that pass needNotify and whose address lookup succeeded; setPOI modifies
	 * the events in place.
	 */
	private List<EventDataStruct> getPopulatedListWithAddress(
			List<EventDataStruct> list) {
		List<EventDataStruct> listFull = new ArrayList<EventDataStruct>();

		for (EventDataStruct eventStruct : list) {

			boolean needNotify = needNotify(eventStruct);

			if (needNotify) {
				PoiStreetCityAddr address = getAddrFromLocation(eventStruct
						.getLocation());

				if (address != null) {
					eventStruct.setPOI(address.getPoi());
					listFull.add(eventStruct);
				} else {
					Log.d(tag, "NO SUCCES FOUND ADDRESS !: "
							+ eventStruct.getLocation());
				}
			}
		}

		return listFull;
	}

	/**
	 * Types 5 to 8 reuse the warn flag and radius of the type four lower. For example, type 6 at
	 * distance 500 notifies when warn_type_2 is not false and radiusType2Value is at least 500.
	 * Unknown types never notify.
	 */
	private boolean needNotify(EventDataStruct eventStruct) {
		boolean needNotify = false;

		switch (eventStruct.getType()) {
		case 1:
			if (settings.getBoolean("warn_type_1", true)) {
				if (eventStruct.getDistance() <= radiusType1Value) {
					needNotify = true;
				}
			}

			break;
		case 2:
			if (settings.getBoolean("warn_type_2", true)) {
				if (eventStruct.getDistance() <= radiusType2Value) {
					needNotify = true;
				}
			}

			break;
		case 3:
			if (settings.getBoolean("warn_type_3", true)) {
				if (eventStruct.getDistance() <= radiusType3Value) {
					needNotify = true;
				}
			}

			break;
		case 4:
			if (settings.getBoolean("warn_type_4", true)) {
				if (eventStruct.getDistance() <= radiusType4Value) {
					needNotify = true;
				}
			}

			break;
		case 5:
			if (settings.getBoolean("warn_type_1", true)) {
				if (eventStruct.getDistance() <= radiusType1Value) {
					needNotify = true;
				}
			}

			break;
		case 6:
			if (settings.getBoolean("warn_type_2", true)) {
				if (eventStruct.getDistance() <= radiusType2Value) {
					needNotify = true;
				}
			}

			break;
		case 7:
			if (settings.getBoolean("warn_type_3", true)) {
				if (eventStruct.getDistance() <= radiusType3Value) {
					needNotify = true;
				}
			}

			break;
		case 8:
			if (settings.getBoolean("warn_type_4", true)) {
				if (eventStruct.getDistance() <= radiusType4Value) {
					needNotify = true;
				}
			}

			break;

		default:
			break;
		}

		return needNotify;
	}

	public String tag = "StreamController";

	private int radiusType1Value;
	private int radiusType2Value;
	private int radiusType3Value;
	private int radiusType4Value;
	private String stringNoFound;
	private static StreamController instance;

	List<Callback> callBacks = new ArrayList<Handler.Callback>();
	private MainActivity content;
	SharedPreferences settings;

	/**
	 * Requires WsdApp.mainActivity to be set, since resources and preferences come from it. Radii
	 * default to 990 when unset, and only the first constructed instance is kept for getInstance.
	 */
	public StreamController(Callback... cb) {
		super();

		content = WsdApp.mainActivity;
		this.stringNoFound = content.getResources().getString(
				R.string.no_found);
		distance = new float[1];
		updatedCount = 0;
		this.newList = new ArrayList<EventDataStruct>();
		this.newEventsOnlyList = new ArrayList<EventDataStruct>();

		settings = content.getSharedPreferences("wsd_user_settings", Context.MODE_PRIVATE);
		radiusType1Value = settings.getInt("radius_type_1", 990);
		radiusType2Value = settings.getInt("radius_type_2", 990);
		radiusType3Value = settings.getInt("radius_type_3", 990);
		radiusType4Value = settings.getInt("radius_type_4", 990);

		callBacks.clear();
		for (Callback callback : cb) {
			this.callBacks.add(callback);
		}

		if (instance == null) {
			instance = this;
		}
	}

	private boolean changedListsSizes = false;
	private boolean firstTimeBlocked = true;

	private boolean getAddressesYet = false;

	private int finishedGettingAddress = 0;

	int updatedCount;

	/**
	 * Only for "getEvents", sends the events request on a new thread; its response is not used.
	 */
	public void getForNewEvents(String action) {
		Log.d("SyncComm", "SyncComm started..");

		if (action == "getEvents") {
			new Thread(new Runnable() {

				@Override
				public void run() {

					new ServerCall().executeHttpPostRequestJson(
							Config.eventsServerUrl,

							new JsonParser().getJsonEvents(location));
				}
			}).start();
		}
	}

	/**
	 * Tries a nearby-place search within radius 100 of the position first and returns the POI name
	 * if one is found. Otherwise a reverse geocode supplies the street, or the no_found string in
	 * all three fields. Returns null when either request gives a null or empty response.
	 */
	public PoiStreetCityAddr getAddrFromLocation(LatLng position) {
		PoiStreetCityAddr retAddress = null;
		String url = null;
		try {
			url = Config.mapsApiUrl + "place/nearbysearch/json?"
					+ "location="
					+ URLEncoder.encode("" + position.latitude, "UTF-8")
					+ ","
					+ URLEncoder.encode("" + position.longitude, "UTF-8")
					+ "&radius=100"
					+ "&types="
					+ URLEncoder
							.encode("airport|bar|beauty_salon|bus_station|cafe|casino|clothing_store|convenience_store|food|gas_station|grocery_or_supermarket|gym|hair_care|health|jewelry_store|library|meal_delivery|meal_takeaway|night_club|park|restaurant|school|shopping_mall|spa|stadium|store|subway_station|taxi_stand|train_station|university|zoo", "UTF-8")
					+ "&key=YOUR_API_KEY";

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String jsonResultString = new ServerCall().executeHttpGetRequestJson(url);

		if (jsonResultString != null && !jsonResultString.isEmpty()) {
			String poi = new JsonParser()
					.getPoiFromJson(jsonResultString);
			if (poi != null) {
				retAddress = new PoiStreetCityAddr(poi, null, null);
			} else {
				url = Config.mapsApiUrl + "geocode/json?latlng="
						+ position.latitude
						+ ","
						+ position.longitude
						+ "&location_type=ROOFTOP&result_type=street_address"
						+ "&key=YOUR_API_KEY";

				jsonResultString = new ServerCall().executeHttpGetRequestJson(url);
				StreetCityAddr tempAddress;
				if (jsonResultString != null && !jsonResultString.isEmpty()) {
					tempAddress = new JsonParser().getAddressFromJson(jsonResultString);
					if (tempAddress.getStreet() != null) {
						retAddress = new PoiStreetCityAddr(tempAddress.getStreet(), null, null);
					} else {
						retAddress = new PoiStreetCityAddr(stringNoFound, stringNoFound, stringNoFound);
					}
				}

			}
		}

		return retAddress;
	}

}
