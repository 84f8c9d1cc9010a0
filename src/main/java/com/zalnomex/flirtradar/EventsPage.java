/*
 * A list fragment that shows nearby events, fed through Handler messages and filtered by the saved
 * searching type. Codes 10 and 32 replace the whole event list. Code 17 updates or removes the row
 * whose location matches a single event. Code 10 with arg1 of 1, or code 50, calls startNofifyMe
 * when this page is the current fragment. Two fields are shared: `events` holds the last full list
 * and `adapterEvents` holds what the adapter shows, rebuilt by tryReduceEvents. The adapter is
 * created only in onResume, after onCreateView has found the ListView.
 */
package com.zalnomex.flirtradar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.zalnomex.data_structures.EventDataStruct;

import java.util.ArrayList;
import java.util.List;

public class EventsPage extends SherlockFragment implements Handler.Callback, AppPremiumUpgrading {

	/**
	 * Message code for a new full event list; arg1 of 1 asks for startNofifyMe once the list is
	 * filtered.
	 */
	private final int OBTAIN_NEW_EVENTS = 10;
	/**
	 * Message code handled when the user navigates to this page.
	 */
	private final int EVENTS_PAGE = 50;

	private String tag = "EventsPage";

	private ListView listViewEvents;
	private View view;

	/**
	 * Read from the application's static field when the fragment is constructed, so the activity
	 * must already be set by then.
	 */
	private MainActivity content = WsdApp.mainActivity;

	private boolean isFullVer;
	private boolean isMeterUnit;
	
	private boolean firstTimeObtainedAddresses = true;
	private String stringDetectingLocation;
	/**
	 * Holds arg1 of the last code 10 message; cleared to 0 once startNofifyMe has run.
	 */
	private int statusPending = 0;
	private boolean changedLocation = false;

	private SharedPreferences settings;

	/**
	 * `events` and `adapterEvents` may point at the same list object, for example after
	 * handleMessage assigns them before the view exists, so a removal through adapterEvents can
	 * change events too.
	 */
	private List<EventDataStruct> events = new ArrayList<EventDataStruct>();
	private List<EventDataStruct> adapterEvents = new ArrayList<EventDataStruct>();
	EventsAdapter eventsAdapter;

	// 0 and 1 filter events by type group, 2 shows all of them
	private int getSearchingType() {
		return settings.getInt("searching_for_type", 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate() called");

		// is_full_ver is read once here, and later changes come through onUprageChanged.
		settings = content.getSharedPreferences("wsd_user_settings", Context.MODE_PRIVATE);
		isFullVer = settings.getBoolean("is_full_ver", false);

		// The default is true, so distances are in metres unless the setting was stored as false.
		if (settings.getBoolean("is_meter_unit", true)) {
			isMeterUnit = true;
		} else
			isMeterUnit = false;

		// Placeholder shown in the name field while a row's POI is still null.
		stringDetectingLocation = content.getResources().getString(
				R.string.String0091);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The previous root is detached from its old parent, then replaced by a freshly inflated
		// view.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
				Log.d(tag, "parent removed");
			}
		}
		view = inflater.inflate(R.layout.events_page, container, false);
		// On first creation eventsAdapter is still null here; onResume creates it and sets it on
		// the list.
		attachViewSources();

		return view;
	}

	private void attachViewSources() {
		listViewEvents = (ListView) view.findViewById(R.id.listView_events);
		Log.d(tag, "attachViewSources()");

		listViewEvents.setAdapter(eventsAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(tag, "onResume() called");

		// The adapter survives view recreation; later calls to attachViewSources reattach this
		// same instance.
		if (eventsAdapter == null) {
			eventsAdapter = new EventsAdapter();
			listViewEvents.setAdapter(eventsAdapter);
		}
		
		// Both lists start non-null, but handleMessage can set them to null when a message carries
		// a null list.
		if (events != null && adapterEvents != null)
			tryReduceEvents();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(tag, "onPause() called");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(tag, "onSaveInstanceState() called");
		super.onSaveInstanceState(outState);
	}

	//new data are obtained
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case OBTAIN_NEW_EVENTS:
			// msg.obj must be a List of EventDataStruct or null; null leaves both lists null and
			// nothing is refreshed.
			events = (List<EventDataStruct>) msg.obj;
			adapterEvents = events;
			if (events != null) {
				Log.d(tag, "OBTAIN_NEW_EVENTS, events size:" + events.size());
				tryReduceEvents();

				// arg1 is read only after filtering; if it is 1 while another fragment is current,
				// it stays pending for the code 50 message.
				statusPending = msg.arg1;
				Log.d(tag, "statusPending:" + statusPending);

				if (statusPending == 1
						&& content.fragmentMan.getCurrentFragment() instanceof EventsPage) {
					startNofifyMe();
					statusPending = 0;
				}
			}
			break;

		// event was sent successfully
		case 32:
			events = (List<EventDataStruct>) msg.obj;
			adapterEvents = events;
			if (events != null) {
				Log.d(tag, "SUCCES_SENT_EVENT, events size:" + events.size());
				tryReduceEvents();
			}
			break;

		case EVENTS_PAGE:
			Log.d(tag, "go on EventsPage");
			if (eventsAdapter == null)
				attachViewSources();

			if (content.fragmentMan.getCurrentFragment() instanceof EventsPage) {
				Log.d(tag, "getCurrentFragment is EventsPage !");
				startNofifyMe();
				statusPending = 0;
			}
			break;

		// address / POI of an event was found
		case 17:
			// A single event whose address result arrived; it is matched to rows by location
			// equality.
			EventDataStruct eventStruct = (EventDataStruct) msg.obj;

			Log.d(tag, "OBTAIN_FOUND_POI, eventStruct type:"
					+ eventStruct.getType() + ", eventStruct POI " + eventStruct.getPOI());

			int finishedGettingAddress = msg.arg1;

			for (int i = 0; i <= adapterEvents.size() - 1; i++) {
				if (eventStruct.getLocation().equals(adapterEvents.get(i).getLocation())) {
					//remove unneeded address
					if(getSearchingType() != 2 && !matchByType(eventStruct.getType())) {
						// Decrementing i keeps the loop on the element that slid into this index.
						// For example, removing row 2 of 5 makes the old row 3 the new row 2, and
						// it is checked next.
						adapterEvents.remove(i--);
						Log.d(tag, "remove item");
						eventsAdapter.notifyDataSetChanged();
					}
						
					//update
					else {
						adapterEvents.set(i, eventStruct);
						Log.d(tag, "update address");
						eventsAdapter.notifyDataSetChanged();
					}


					// True when the matched row is the last one in the current list.
					if(adapterEvents.size() - 1 == i)
						firstTimeObtainedAddresses = false;
				}
			}

			// When arg1 is 1 and a type filter is active, the full `events` list is filtered again
			// to rebuild the rows.
			if(finishedGettingAddress == 1 && (getSearchingType() == 0 || getSearchingType() == 1)) {
				Log.d(tag, "finishedGettingAddress, isLocal, try reduce");
				tryReduceEvents();
			}
			break;

		}
		return false;
	}

	/**
	 * Callers run this only when this page is the current fragment, and they clear statusPending
	 * right after.
	 */
	private void startNofifyMe() {
		StreamController.getInstance().getNewAddresses(this);
		Log.d(tag, "startNofifyMe()");
	}

	// keep only the events matching the searching type
	private void tryReduceEvents() {
		// listViewEvents is set only after onCreateView, so filtering requested before the view
		// exists leaves adapterEvents unchanged.
		if (listViewEvents != null) {
			Log.d(tag, "searching type:" + getSearchingType());
			if (getSearchingType() == 0
					|| getSearchingType() == 1) {
				List<EventDataStruct> reducedEvents = new ArrayList<EventDataStruct>();

				for (int i = 0; i <= events.size() - 1; i++) {
					Log.d(tag, "POI:" + events.get(i).getPOI()
							+ ", street:" + events.get(i).getStreet());
					if (matchByType(events.get(i).getType()))
						reducedEvents.add(events.get(i));
				}
				// This is a new list, so later removals through adapterEvents in case 17 do not
				// touch events.
				adapterEvents = reducedEvents;
			} else
				adapterEvents = events;

			eventsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Types 1 to 4 form group 0 and types 5 to 8 form group 1, matching the status_m and status_w
	 * icons. With searching type 0, type 3 matches and type 6 does not; with searching type 2,
	 * every type matches.
	 */
	private boolean matchByType(int type) {
		boolean match = false;
		if (getSearchingType() == 0 && type < 5)
			match = true;
		if (getSearchingType() == 1 && type > 4)
			match = true;
		if (getSearchingType() == 2)
			match = true;
		return match;
	}

	private class EventsAdapter extends BaseAdapter {
		/**
		 * One listener is shared by every row; tapping any purchase overlay opens the settings
		 * page.
		 */
		OnEventClickListener onEventClickListener = new OnEventClickListener();

		@Override
		public int getCount() {
			// Reads the field on each call, so reassigning adapterEvents and calling
			// notifyDataSetChanged is enough to refresh the list.
			return adapterEvents.size();
		}

		@Override
		public Object getItem(int pos) {
			return adapterEvents.get(pos);
		}

		@Override
		public long getItemId(int position) {
			// The id is only the position, so ids shift whenever filtering removes rows.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup viewGroup) {
			ImageView icoEvent;
			TextView txtName;
			TextView txtPoi;
			TextView txtDistance;
			ProgressBar prBarRetreiving;
			RelativeLayout rlItemEvent, rlItemPurchase;

			// A new row's views are looked up once and stored in a ViewHolder tag; recycled rows
			// reuse those references.
			if (convertView == null) {
				convertView = content.getLayoutInflater().inflate(
						R.layout.item_event, null);
				icoEvent = (ImageView) convertView.findViewById(R.id.ico_events);
				txtName = (TextView) convertView.findViewById(R.id.txtName);
				txtPoi = (TextView) convertView.findViewById(R.id.txtPoi);
				txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);
				prBarRetreiving = (ProgressBar) convertView.findViewById(R.id.progressBarRetreiving);
				rlItemEvent = (RelativeLayout) convertView
						.findViewById(R.id.rlItemEvent);
				rlItemPurchase = (RelativeLayout) convertView
						.findViewById(R.id.rlItemPurchase);

				rlItemPurchase.setOnClickListener(onEventClickListener);

				convertView.setTag(new ViewHolder(icoEvent, txtName, txtPoi,
						txtDistance, prBarRetreiving, rlItemPurchase,
						rlItemEvent));

			}

			else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				icoEvent = viewHolder.icoEvent;
				txtName = viewHolder.txtName;
				txtPoi = viewHolder.txtPoi;
				txtDistance = viewHolder.txtDistance;
				prBarRetreiving = viewHolder.prBarRetreiving;
				rlItemPurchase = viewHolder.rlItemPurchase;
				rlItemEvent = viewHolder.rlItemEvent;
			}

			// set ico event
			Log.d(tag,
					"getType: "
							+ adapterEvents.get(position)
									.getType());
			// resId stays 0 for any type outside 1 to 8.
			int resId = 0;

			switch (adapterEvents.get(position).getType()) {
			case 1:
				resId = R.drawable.status_m_1;
				break;
			case 2:
				resId = R.drawable.status_m_2;
				break;
			case 3:
				resId = R.drawable.status_m_3;
				break;
			case 4:
				resId = R.drawable.status_m_4;
				break;
			case 5:
				resId = R.drawable.status_w_1;
				break;
			case 6:
				resId = R.drawable.status_w_2;
				break;
			case 7:
				resId = R.drawable.status_w_3;
				break;
			case 8:
				resId = R.drawable.status_w_4;
				break;
			}

			icoEvent.setImageResource(resId);

			Log.d(tag, "icoEvent resId :" + resId);

			// detecting POI
			if (adapterEvents.get(position).getPOI() == null) {
				prBarRetreiving.setVisibility(View.VISIBLE);

				txtName.setText(stringDetectingLocation);

				txtPoi.setVisibility(View.GONE);
			}

			else {
				prBarRetreiving.setVisibility(View.GONE);

				if (adapterEvents.get(position).getPOI() != null) {
					txtName.setText(adapterEvents.get(position)
							.getUserName());
					txtPoi.setVisibility(View.VISIBLE);
					txtPoi.setText(adapterEvents.get(position).getPOI());
				} else {
					txtPoi.setVisibility(View.VISIBLE);
					txtName.setText(adapterEvents.get(position)
							.getStreet());
					txtPoi.setText(adapterEvents.get(position)
							.getCity());
				}
			}

			float maxDistance;
			float ratio = 1f;
			String unit;

			// maxDistance is the 1 km or 1 mile threshold, expressed in metres. ratio converts
			// metres to feet. For example, 800 m in imperial mode is under 1609.344, so the row
			// shows (int)(800 * 3.28084) = 2624 ft.
			if (isMeterUnit) {
				maxDistance = 1000f;
				unit = "m";
			} else {
				maxDistance = 1609.344f;
				ratio = 3.28084f;
				unit = "ft.";
			}

			// getDistance is compared in metres whichever unit is displayed.
			if (adapterEvents.get(position).getDistance() > maxDistance) {
				if (isMeterUnit)
					txtDistance.setText("> 1 km");
				else
					txtDistance.setText("> 1 mi.");
			} else {
				// set distance
				txtDistance.setText(new StringBuilder()
						.append((int) (adapterEvents.get(position)
								.getDistance() * ratio)).append(" ")
						.append(unit).toString());
			}

			// set visibility of item purchase
			// In the free version, events within 500 m are greyed out and covered by the
			// purchase item; every other row, and every row of the full version, is reset.
			if (!isFullVer && adapterEvents.get(position).getDistance() <= 500f)
			{
				rlItemPurchase.setVisibility(View.VISIBLE);
				rlItemPurchase.bringToFront();
				// mutate() gives this row its own drawable state, so the alpha change does not
				// spread to other views. Each branch resets alpha, text colour and background,
				// because recycled rows carry the previous row's settings.
				icoEvent.getDrawable().mutate().setAlpha(70);
				txtDistance.setTextColor(content.getResources()
						.getColor(android.R.color.darker_gray));

				rlItemEvent
						.setBackgroundResource(R.color.bg_wsd_color_grey);
			} else {
				rlItemPurchase.setVisibility(View.GONE);
				icoEvent.getDrawable().mutate().setAlpha(255);
				txtDistance.setTextColor(content.getResources().getColor(
						android.R.color.black));

				rlItemEvent.setBackgroundResource(android.R.color.white);

			}

			return convertView;
		}

		private class OnEventClickListener implements View.OnClickListener {
			@Override
			public void onClick(View viewItem) {
				content.fragmentMan.goToFragment(content.settingsPage);
			}
		}

	}

	// optimize view loading
	private static class ViewHolder {
		public final ImageView icoEvent;
		public final TextView txtName;
		public final TextView txtPoi;
		public final TextView txtDistance;
		public final ProgressBar prBarRetreiving;
		public final RelativeLayout rlItemEvent;
		public final RelativeLayout rlItemPurchase;

		public ViewHolder(ImageView icoEvent, TextView txtName, TextView txtPoi,
				TextView txtDistance, ProgressBar prBarRetreiving,
				RelativeLayout rlItemPurchase, RelativeLayout rlItemEvent) {
			this.icoEvent = icoEvent;
			this.txtName = txtName;
			this.txtPoi = txtPoi;
			this.txtDistance = txtDistance;
			this.prBarRetreiving = prBarRetreiving;
			this.rlItemEvent = rlItemEvent;
			this.rlItemPurchase = rlItemPurchase;
		}
	}

	@Override
	public void onUprageChanged(boolean isFullVersion) {
		// Filtering again triggers notifyDataSetChanged, so every visible row reapplies the
		// purchase overlay for the new version flag.
		this.isFullVer = isFullVersion;

		tryReduceEvents();
	}

}
