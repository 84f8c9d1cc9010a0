/*
 * Shows nearby events both on a map tab and on a radar tab, where each event's icon is placed on a
 * circle by its bearing and distance from the user's last known location. Event lists arrive
 * through handleMessage, which stores them and calls updateMap to redraw map markers and radar
 * icons. The orientation sensor then turns the radar icons, and in map mode 3 also the map camera,
 * as the device heading changes. The map fragment is added on each resume and removed on pause,
 * and its first camera change after each resume configures the map. A dialog lets the user pick a
 * status, which is saved in preferences and sent with the current location.
 */
package com.zalnomex.flirtradar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalnomex.data_structures.EventDataStruct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainPage extends SherlockFragment implements Handler.Callback,
		SensorEventListener, AppPremiumUpgrading {
	/**
	 * Message codes handled in handleMessage; other codes there are matched by literal value.
	 */
	private final int OBTAIN_NEW_EVENTS = 10, UPDATE_LOCATION = 12,
			SET_DISTANCE_UNIT = 13, OBTAIN_ADDRESS = 16, CHANGE_BANNER = 19;

	/**
	 * Backgrounds for the upgrade banner; getBanner picks one at random each time a banner is
	 * built.
	 */
	private Integer[] arrBannersRes = { R.drawable.banner_1_2x,
			R.drawable.banner_2_2x, R.drawable.banner_3_2x,
			R.drawable.banner_4_2x, R.drawable.banner_5_2x };

	int width, ivWidth, ivHeight;
	float density;
	WindowManager wm;
	Display display;

	private GoogleMap mMap;
	private SupportMapFragment supportMapFragment;
	private Marker marker;
	private RelativeLayout rlFrameLayout, rlAddEvent;
	private SharedPreferences settings;
	ImageView imgRadar, imgBgRadar, imgModeSelector;
	private RelativeLayout llRadar;
	private String distanceUnit, stringDisableBanner;
	private LocationManager locationManager;
	private Location markerLocation;
	private List<EventDataStruct> events;
	/**
	 * Map mode cycles 1, 2, 3 and back to 1; setMapMode applies it once the map exists.
	 */
	private int mapMode = 1;
	Animation animRadar;
	/**
	 * Negated device azimuth in degrees from the last sensor event, added to each event's bearing
	 * in refreshIconPosition.
	 */
	private float currentDegree = 0.0f;
	/**
	 * resumeCalled is false until the first camera change after a resume has configured the map,
	 * and onPause resets it so the next resume configures the map again.
	 */
	private boolean isMeterUnit, resumeCalled = false, isMale, isFullVer;
	TabHost tabHost;
	TabWidget tabs;
	private String tag = "MainPage";
	private View view;
	private Dialog dialogActEvent;
	/**
	 * Taken from a static field when the fragment object is built, so that activity must already
	 * be set by then.
	 */
	private MainActivity content = WsdApp.mainActivity;
	/**
	 * Zoom used by focusCamera and updateMyLocation; after the map is configured it follows every
	 * camera change.
	 */
	private float zoom = 15f, ratio = 1.0f;
	private float widthPx;
	private float mRotationMatrix[] = new float[16];
	private BaseDialog dialogFailure;
	SensorManager mSensorManager;
	/**
	 * listAngleEvents and listDistanceEvents are filled in the same order as the radar icons, one
	 * entry per icon, and both are cleared at the start of updateMap.
	 */
	private List<Double> listAngleEvents = new ArrayList<Double>();
	private List<Float> listDistanceEvents = new ArrayList<Float>();
	/**
	 * Static, so it is shared by every instance; null when the support library field could not be
	 * found.
	 */
	private static Field sChildFragmentManagerField;
	/**
	 * Only handles code 111, which notifyDialog sends three seconds after showing the failure
	 * dialog so that the dialog closes on its own.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 111:
				if (dialogFailure != null)
					dialogFailure.dismiss();
				break;

			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate() called");
		// Kept so onDetach can reset the support library's child fragment manager
		Field childFragmentManagerField = null;
		// If the field lookup fails, null is stored and onDetach skips the reset.
		try {
			childFragmentManagerField = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManagerField.setAccessible(true);
		} catch (NoSuchFieldException e) {
			Log.d("RouteGraphMap", "Error getting mChildFragmentManager field",
					e);
		}
		sChildFragmentManagerField = childFragmentManagerField;

		stringDisableBanner = content.getResources().getString(
				R.string.String0018);

		density = content.getResources().getDisplayMetrics().density;

		settings = content
				.getSharedPreferences("wsd_user_settings", Context.MODE_PRIVATE);
		// Preferences are read once here; later changes to the unit or gender arrive through
		// handleMessage instead.
		isMeterUnit = settings.getBoolean("is_meter_unit", true);
		isFullVer = settings.getBoolean("is_full_ver", false);
		isMale = settings.getBoolean("is_male", true);
		wm = (WindowManager) content.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		width = display.getWidth();

		// Tries the network provider first and falls back to GPS, so markerLocation may stay null
		// until a later OBTAIN_NEW_EVENTS retries.
		tryInitMarkerLoaction();

		mSensorManager = (SensorManager) content
				.getSystemService(Context.SENSOR_SERVICE);
		animRadar = AnimationUtils.loadAnimation(content, R.anim.rotate);
		map = content.getResources().getString(R.string.String0007);
		radar = content.getResources().getString(R.string.String0008);

		// Placeholder only; onResume replaces it with a new map fragment before adding it.
		supportMapFragment = new SupportMapFragment();
		
	}

	/**
	 * Does nothing once markerLocation is set, so only the first available last known fix is used
	 * and later calls never refresh it.
	 */
	private void tryInitMarkerLoaction() {
		if (markerLocation == null) {
			locationManager = (LocationManager) content
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null)
				markerLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			else if (locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null)
				markerLocation = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Log.d(tag, "succes try get last know location");
		}
	}

	String map, radar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// A view from an earlier call is detached from its parent; the field is then replaced by a
		// freshly inflated view.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}

		view = inflater.inflate(R.layout.main_page, container, false);

		tabs = (TabWidget) view.findViewById(android.R.id.tabs);
		tabHost = (TabHost) view.findViewById(R.id.tabhost);
		tabHost.setup();

		// Background indices 0 and 2 pick the left and right tab shapes, making the map tab index
		// 0 and the radar tab index 1.
		tabHost.addTab(tabHost
				.newTabSpec("map")
				.setIndicator(createTabView(tabHost.getContext(), map, 0))
				.setContent(R.id.main_map));

		tabHost.addTab(tabHost
				.newTabSpec("radar")
				.setIndicator(createTabView(tabHost.getContext(), radar, 2))
				.setContent(R.id.main_radar));

		setTabHost(1);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String strTab) {
				Log.d(tag, "onTabChanged:" + strTab);
				// In the free version choosing the map tab always opens the purchase dialog, and
				// when the map is blocked the selection is also pushed back to the radar tab.
				if (strTab.equals("map")) {
					if (!isFullVer) {
						if (MainActivity.blockedMap)
							tabHost.setCurrentTab(1);

						content.startPurchaseDialog();
					}
				}
			}

		});

		attachViewSources();
		setListeners();

		Log.d(tag, "tabs height:" + tabs.getLayoutParams().height);
		return view;
	}

	private int getCurrentTab() {
		return tabHost.getCurrentTab();
	}

	/**
	 * Acts only while the map is blocked, the tab host exists and has focus, and the map tab
	 * (index 0) is showing.
	 */
	public void setTabHost(int pos) {
		if (MainActivity.blockedMap && tabHost != null
				&& tabHost.isFocused()) {
			if (tabHost.getCurrentTab() == 0)
				tabHost.setCurrentTab(pos);
		}
	}

	private RelativeLayout getBanner() {

		Random rand = new Random();
		int random = rand.nextInt(arrBannersRes.length);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView txtDisableBanner = new TextView(content);
		txtDisableBanner.setLayoutParams(layoutParams);
		txtDisableBanner.setText(stringDisableBanner);
		txtDisableBanner.setTextAppearance(content, R.style.TextAppearance_Medium);
		txtDisableBanner.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout rlBaner = new RelativeLayout(content);
		rlBaner.setLayoutParams(layoutParams);
		// Random index is in 0 to length minus 1, so every banner resource can be chosen.
		rlBaner.setBackgroundResource(arrBannersRes[random]);
		rlBaner.addView(txtDisableBanner, lp);

		// Tapping the banner opens the settings page.
		rlBaner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.goToSettingsPage();
			}
		});
		return rlBaner;
	}

	private void attachViewSources() {
		rlFrameLayout = (RelativeLayout) view.findViewById(R.id.rlFrameLayout);

		// The banner is added as a second child of rlFrameLayout; notifiBanner relies on it being
		// at index 1.
		if (!isFullVer) {

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			rlFrameLayout.addView(getBanner(), lp);

		}
		rlAddEvent = (RelativeLayout) view.findViewById(R.id.rl_add_new_event);

		imgRadar = (ImageView) view.findViewById(R.id.imgRadar);
		imgBgRadar = (ImageView) view.findViewById(R.id.imgBgRadar);
		imgModeSelector = (ImageView) view
				.findViewById(R.id.img_mode_selector);

		llRadar = (RelativeLayout) view.findViewById(R.id.llRadar);

		// Stores the unit label from the preference read in onCreate; notifyDistanceUnit changes
		// only the flag, not this label.
		if (isMeterUnit) {
			distanceUnit = "m";
		} else {
			distanceUnit = "ft.";
		}
	}

	private void setListeners() {

		imgModeSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View iconView) {
				// Cycles the mode, for example 3 goes back to 1, and applies it immediately.
				if (mapMode == 3) {
					mapMode = 1;
				} else {
					mapMode++;
				}
				setMapMode(mapMode);
			}
		});

		rlAddEvent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startAddNEventDialog();
			}
		});
	}

	/**
	 * Only bgId 0, 1 and 2 inflate a layout; any other value leaves the view null and the
	 * following lookup would fail.
	 */
	private View createTabView(final Context context, final String text, int bgId) {
		View view = null;
		switch (bgId) {
		case 0:
			view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_left,
					null);
			break;
		case 1:
			view = LayoutInflater.from(context).inflate(
					R.layout.tabs_bg_middle, null);
			break;
		case 2:
			view = LayoutInflater.from(context).inflate(R.layout.tabs_bg_right,
					null);
			break;
		}
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume() called");

		setTabHost(1);
		startAnimRadar();

		// A new map fragment is built on every resume; its callback fires when the extended map is
		// ready and installs the camera listener that finishes setup.
		supportMapFragment = new WsdSupportMapFragment(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				mMap = supportMapFragment.getExtendedMap();
				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						// The first camera change after a resume enables the location layer with
						// LocationDetector as source, hides built-in buttons, redraws events and
						// applies the current mode; later changes only record the zoom.
						if (!resumeCalled) {
							mMap.setMyLocationEnabled(true);
							mMap.getUiSettings().setMyLocationButtonEnabled(
									false);
							mMap.setLocationSource(LocationDetector
									.getInstance());
							mMap.getUiSettings().setZoomControlsEnabled(false);
							imgModeSelector.bringToFront();
							updateMap();

							setMapMode(mapMode);

							resumeCalled = true;
						} else {
							zoom = cameraPosition.zoom;
						}

					}
				});
				return false;
			}
		});

		// Added through the child fragment manager so it lives inside this fragment's layout and
		// is removed again in onPause.
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.add(R.id.ll_map_wrapper, supportMapFragment);
		transaction.commit();

		// Heading updates start here and stop in onPause, so radar icons only turn while the page
		// is resumed.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(tag, "onPause() called");
		try {
			// Saves the last location as floats under last_lat and last_lng, losing some precision
			// from the doubles.
			if (markerLocation != null)
				settings.edit()
						.putFloat("last_lat",
								(float) markerLocation.getLatitude())
						.putFloat("last_lng",
								(float) markerLocation.getLongitude()).commit();

			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Removing the fragment pairs with the add in onResume so resumes do not stack map
			// fragments.
			ft.remove(supportMapFragment);
			ft.commit();

			resumeCalled = false;
		} catch (Exception e) {
			Log.d(tag, "onPause() called - error: " + e.getMessage());
		}
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(tag, "onSaveInstanceState() called");
		super.onSaveInstanceState(outState);
		try {
			if (markerLocation != null)
				settings.edit()
						.putFloat("last_lat",
								(float) markerLocation.getLatitude())
						.putFloat("last_lng",
								(float) markerLocation.getLongitude()).commit();

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.remove(supportMapFragment);
			ft.commit();

			resumeCalled = false;
		} catch (Exception e) {
			Log.d(tag, "onPause() called - error: " + e.getMessage());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(tag, "onDestroy() called");
		// Releases drawables of the page's root view; view must have been created by onCreateView
		// before this runs.
		ConvertHelper.unbindDrawables(view.findViewById(R.id.llMainPage));
		Runtime.getRuntime().gc();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(tag, "onDetach() called");
		// Clears the support library's child fragment manager through the reflected field; if that
		// field was not found, nothing is reset.
		if (sChildFragmentManagerField != null) {
			try {
				sChildFragmentManagerField.set(this, null);
			} catch (Exception e) {
				Log.d(tag, "Error setting mChildFragmentManager field", e);
			}
		}
	}

	private void startAddNEventDialog() {
		// The dialog needs a location because the chosen status is sent with markerLocation;
		// without one only a toast is shown.
		if (markerLocation != null) {
			dialogActEvent = new Dialog(content,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogActEvent.setContentView(R.layout.dialog_act_event);
			Window window = dialogActEvent.getWindow();
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			window.setBackgroundDrawable(new ColorDrawable(0x7F000000));
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			LinearLayout llMainContainer = (LinearLayout) dialogActEvent
					.findViewById(R.id.ll_new_events);
			LinearLayout llBtnCancel = (LinearLayout) dialogActEvent
					.findViewById(R.id.ll_btn_cancel);
			// Every button gets its own listener instance, so each starts with type -1.
			llBtnCancel.setOnClickListener(new dialogsListeners());
			((RelativeLayout) dialogActEvent.findViewById(R.id.rl_status1))
					.setOnClickListener(new dialogsListeners());
			((RelativeLayout) dialogActEvent.findViewById(R.id.rl_status2))
					.setOnClickListener(new dialogsListeners());
			((RelativeLayout) dialogActEvent.findViewById(R.id.rl_status3))
					.setOnClickListener(new dialogsListeners());
			((RelativeLayout) dialogActEvent.findViewById(R.id.rl_status4))
					.setOnClickListener(new dialogsListeners());
			((RelativeLayout) dialogActEvent.findViewById(R.id.rl_status5))
					.setOnClickListener(new dialogsListeners());

			// Status type 9 is the default when none has been saved; the dialog listener writes
			// this key after each choice.
			int actUserType = settings.getInt("user_status_type", 9);
			setUserLastStatus(llMainContainer, actUserType);
			dialogActEvent.show();
		} else {
			Toast t = Toast.makeText(content,
					content.getResources().getString(R.string.no_location_found),
					Toast.LENGTH_SHORT);
			t.setDuration(2000);
			t.show();
		}

	}

	/**
	 * Marks the saved status by adding a pin icon to the matching row. Type 9 picks the icon by
	 * gender, otherwise types below 5 use the men's icon and the rest the ok icon.
	 */
	private void setUserLastStatus(LinearLayout llMainContainer, int actUserType) {
		Log.d(tag, "isMale:" + isMale + ", actUserType:" + actUserType);
		int resIco;
		if (actUserType == 9) {

			if (isMale) {
				resIco = R.drawable.ico_status_men;
			} else {
				resIco = R.drawable.btn_ico_ok_2x;
			}
		} else {
			if (actUserType < 5) {
				resIco = R.drawable.ico_status_men;
			} else {
				resIco = R.drawable.btn_ico_ok_2x;
			}

		}
		
		ImageView pinSelect = new ImageView(content);
		pinSelect.setImageResource(resIco);
		// Women's types 5..8 map onto the same four buttons as men's 1..4
		if(actUserType > 4){
			actUserType = actUserType - 4;
		}
		
		// Any earlier pin, a second child, is removed from each row before the new one is added,
		// so at most one row shows a pin. For example, saved type 6 becomes 2 and marks the row at
		// index 1; type 9 becomes 5 and marks index 4.
		for (int i = 0; i <= llMainContainer.getChildCount() - 1; i++) {
			RelativeLayout rlBtnContainer = (RelativeLayout) llMainContainer
					.getChildAt(i);

			if (rlBtnContainer.getChildCount() == 2) {

				rlBtnContainer.removeViewAt(1);
			}
			if (i == actUserType - 1) {
				rlBtnContainer.addView(pinSelect);
			}
		}
	}

	private void rememberZoomLevel() {
		if (mMap != null) {
			zoom = mMap.getCameraPosition().zoom;
			Log.d(tag, "remembered zoom lever:" + zoom);
		}
	}

	private void startAnimRadar() {
		imgRadar.startAnimation(animRadar);
	}

	/**
	 * Mode 1 allows panning, mode 2 locks panning, mode 3 locks panning and shows the compass;
	 * each mode also recenters the camera and sets the matching selector image.
	 */
	private void setMapMode(int mode) {
		// Before the map arrives the mode is only kept; the map's callback applies it.
		if (mMap == null)
			return;
		int resId = -1;
		switch (mode) {
		case 1:
			mMap.getUiSettings().setScrollGesturesEnabled(true);
			mMap.getUiSettings().setCompassEnabled(false);
			resId = R.drawable.go_actual_position_2x;
			focusCamera();
			break;
		case 2:
			mMap.getUiSettings().setScrollGesturesEnabled(false);
			mMap.getUiSettings().setCompassEnabled(false);
			resId = R.drawable.btn_position_stav_3_2x;
			focusCamera();
			break;
		case 3:
			mMap.getUiSettings().setScrollGesturesEnabled(false);
			mMap.getUiSettings().setCompassEnabled(true);
			resId = R.drawable.go_actual_position_active_2x;
			focusCamera();
			break;
		}

		// Any mode outside 1 to 3 changes nothing, so the selector image stays as before.
		if (resId != -1)
			imgModeSelector.setBackgroundResource(resId);
	}

	/**
	 * Recentres on markerLocation at the remembered zoom with the bearing reset to north; with no
	 * location the camera stays put.
	 */
	private void focusCamera() {
		if (markerLocation != null) {
			Log.d(tag, "focusedCamera with zoom level:" + zoom);
			CameraPosition pos = new CameraPosition.Builder()
					.target(new LatLng(markerLocation.getLatitude(),
							markerLocation.getLongitude())).zoom(zoom)
					.bearing(0.0f).build();
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		// Retries the location, stores the new list and redraws only once the views exist (llRadar
		// is set in onCreateView). With arg2 equal to 1 and a ready map, mode 2 is forced and the
		// camera is recentred.
		case OBTAIN_NEW_EVENTS:
			Log.d(tag, "OBTAIN_NEW_EVENTS");
			tryInitMarkerLoaction();
			events = (List<EventDataStruct>) msg.obj;
			if (llRadar != null){
				updateMap();
			}
			content.setProgressStatus(View.INVISIBLE);

			if (msg.arg2 == 1 && mMap != null) {
				mapMode = 2;
				setMapMode(mapMode);
				updateMyLocation();
			}
			break;

		case SET_DISTANCE_UNIT:
			notifyDistanceUnit((Boolean) msg.obj);
			break;

		// Code 14 updates the gender used by the status dialog; code 15 redraws with the stored
		// events.
		case 14:
			isMale = (Boolean) msg.obj;
			break;

		case 15:
			updateMap();
			break;

		case CHANGE_BANNER:
			notifiBanner();
			break;

		case 32:
			Log.d(tag, "SUCCES_SENT_EVENT");
			events = (List<EventDataStruct>) msg.obj;
			updateMap();
			break;

		// Shows the error dialog, which mHandler closes after three seconds.
		case 35:
			Log.d(tag, "ERROR_SENT_EVENT");
			notifyDialog(35);
			break;
			
		// Moves away from the map tab only when this page is the current fragment and the map tab
		// is showing; setTabHost adds its own conditions.
		case 50:
			if(content.fragmentMan.getCurrentFragment() instanceof MainPage && getCurrentTab() == 0){
				setTabHost(1);
				Log.d(tag, "getCurrentFragment is EventsPage !");
			}	
			break;
		}
		return false;
	}

	@Override
	public void onUprageChanged(boolean isFullVersion) {
		this.isFullVer = isFullVersion;
		notifiBanner();
	}

	/**
	 * Replaces the banner at child index 1 with a new random one in the free version, and removes
	 * it in the full version.
	 */
	public void notifiBanner() {
		if (rlFrameLayout != null) {
			if (!isFullVer) {
				if (rlFrameLayout.getChildCount() > 1) {
					rlFrameLayout.removeViewAt(1);
				}

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				rlFrameLayout.addView(getBanner(), lp);
			} else {
				if (rlFrameLayout.getChildCount() > 1) {
					Log.d(tag, "removing banner");
					rlFrameLayout.removeViewAt(1);
				}

			}
		}
	}

	/**
	 * Status 32 and 35 pick the title and body strings; any other status leaves both as 0.
	 */
	private void notifyDialog(int status) {
		int headRes = 0;
		int bodyRes = 0;
		switch (status) {
		case 32:
			headRes = R.string.String0068;
			bodyRes = R.string.String0066;
			break;
		case 35:
			headRes = R.string.String0067;
			bodyRes = R.string.String0019;
			break;
		}

		dialogFailure = new BaseDialog(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return false;
			}
		}, headRes, bodyRes, null, 0, true);
		dialogFailure.setCancelable(true);
		dialogFailure.show(content.getSupportFragmentManager(), tag);
		mHandler.sendEmptyMessageDelayed(111,
				3 * 1000);
	}

	public void notifyDistanceUnit(boolean isMeterUnit) {
		this.isMeterUnit = isMeterUnit;
	}

	/**
	 * Truncates to a multiple of 3, for example 7.9 gives 6 and 2.5 gives 0.
	 */
	public int getBaseSpeed(double speed) {
		return ((int) (speed / 3)) * 3;
	}

	/**
	 * Read from preferences on each call, defaulting to 2.
	 */
	private int getSearchingType() {

		return settings.getInt("searching_for_type", 2);
	}

	/**
	 * Search type 0 keeps types 1 to 4, type 1 keeps types above 4, type 2 keeps all; any other
	 * value matches nothing.
	 */
	private boolean matchByType(int type) {
		boolean match = false;
		if (getSearchingType() == 0 && type < 5) {
			match = true;
		}

		if (getSearchingType() == 1 && type > 4) {
			match = true;
		}

		if (getSearchingType() == 2) {
			match = true;
		}

		return match;
	}

	/**
	 * Clears the map and radar, then adds one marker per matching event with a known icon and, if
	 * a location is known, a radar icon for events within 5000 m. Types outside 1 to 8, such as 9,
	 * get neither.
	 */
	private void updateMap() {	
		if (mMap != null) {
			mMap.clear();
			if (mMap.getMarkers().size() > 1) {
				mMap.getMarkers().clear();
			}
		}
			
		llRadar.removeAllViews();
		listAngleEvents.clear();
		listDistanceEvents.clear();

		if (events != null && events.size() > 0) {
			int i = -1;
			for (EventDataStruct event : events) {
				Log.d(tag, ", event.getPOI():" + event.getPOI() + ", type:"
						+ event.getType() + ", distance:" + event.getDistance());

				if (!matchByType(event.getType())) {
					Log.d(tag, "is not match by type !, continue..");
					continue;
				} else {
					i++;
				}

				int resIcon = -1;
				switch (event.getType()) {
				case 1:
					resIcon = R.drawable.status_m_1;
					break;

				case 2:
					resIcon = R.drawable.status_m_2;
					break;
				case 3:
					resIcon = R.drawable.status_m_3;
					break;

				case 4:
					resIcon = R.drawable.status_m_4;
					break;
				case 5:
					resIcon = R.drawable.status_w_1;
					break;
				case 6:
					resIcon = R.drawable.status_w_2;
					break;
				case 7:
					resIcon = R.drawable.status_w_3;
					break;
				case 8:
					resIcon = R.drawable.status_w_4;
					break;
				}

				if (resIcon != -1) {
					if (mMap != null) {
						mMap.addMarker(new MarkerOptions()
								.position(event.getLocation())
								.icon(BitmapDescriptorFactory
										.fromResource(resIcon)));
					}

					// Only events within 5 km are shown on the radar
					if (markerLocation != null && event.getDistance() <= 5000.0f) {

						Float angleEvent = getAngleFromTwoPoints(
								(float) event.getLocation().latitude,
								(float) event.getLocation().longitude,
								markerLocation.getLatitude(),
								markerLocation.getLongitude());

						Double angle_in_radians = getAngleInRadians(angleEvent);

						// Measured with unspecified size so the radar background's own width gives
						// the radius, for example width 400 gives radius 200.
						imgBgRadar.measure(0, 0);
						width = imgBgRadar.getMeasuredWidth();
						float widthPx = width / 2;
						// Distance scales linearly so 5000 m reaches the rim; with radius 200 an
						// event 2500 m away sits 100 px from the centre.
						float eventDistancePx = (event.getDistance()
								* widthPx / 5000f);

						listAngleEvents.add(angle_in_radians);
						listDistanceEvents.add(eventDistancePx);
						putIconOnPlace(resIcon, angle_in_radians,
								eventDistancePx, event);

					}
				}
			}
		} 
	}

	/**
	 * The bearing passed here is measured from the event to the user, so it is the reverse
	 * direction. Negating and subtracting 90 places an event north of the user at the top: bearing
	 * 180 gives -270 degrees, whose sine is 1, so y lands above the centre.
	 */
	private Double getAngleInRadians(Float angle) {
		return (-angle - 90) * (Math.PI / 180);
	}

	private void putIconOnPlace(int iconIdRes, Double angle_in_radians,
			float distance, EventDataStruct eventStruct) {

		imgBgRadar.measure(0, 0);
		width = imgBgRadar.getMeasuredWidth();
		float widthPx = width / 2;

		ImageView iv = new ImageView(content);
		iv.setImageResource(iconIdRes);
		iv.setTag(eventStruct);
		iv.measure(0, 0);
		ivWidth = iv.getMeasuredWidth();
		ivHeight = iv.getMeasuredHeight();
		// The icon's bottom centre is set on the computed point by shifting half its width left
		// and its full height up.
		int Xcord = getXCoordinate(widthPx, distance, angle_in_radians) - ivWidth / 2;
		int Ycord = getYCoordinate(widthPx, distance, angle_in_radians) - ivHeight;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		llRadar.addView(iv, lp);
		// Position is applied as padding inside a wrap-content view anchored at the top left of
		// llRadar.
		iv.setPadding(Xcord, Ycord, 0, 0);

	}

	/**
	 * Repositions every radar icon from the event stored in its tag, adding the current heading to
	 * its bearing. Facing east (azimuth 90, currentDegree -90), a north event's bearing 180
	 * becomes 90, which places it left of centre.
	 */
	private void refreshIconPosition() {
		for (int i = 0; i <= llRadar.getChildCount() - 1; i++) {
			ImageView iv = (ImageView) llRadar.getChildAt(i);
			// distance

			width = imgBgRadar.getMeasuredWidth();
			float widthPx = width / 2;

			EventDataStruct struct = (EventDataStruct) llRadar.getChildAt(i)
					.getTag();
			float eventDistancePx = (struct.getDistance() * widthPx / 5000f);

			// angle
			Float angleEvent = getAngleFromTwoPoints(
					(float) struct.getLocation().latitude,
					(float) struct.getLocation().longitude,
					markerLocation.getLatitude(), markerLocation.getLongitude());

			int Xcord = getXCoordinate(
					widthPx,
					eventDistancePx,
					getAngleInRadians((360 + angleEvent + currentDegree) % 360))
					- ivWidth / 2;
			int Ycord = getYCoordinate(
					widthPx,
					eventDistancePx,
					getAngleInRadians((360 + angleEvent + currentDegree) % 360))
					- ivHeight;
			iv.setPadding(Xcord, Ycord, 0, 0);
		}
	}

	/**
	 * Returns the initial bearing from the first point to the second, clockwise from north, in
	 * the range [0, 360). For example, a second point due east gives 90, and due west gives 270.
	 */
	private Float getAngleFromTwoPoints(double lat1, double lng1, double lat2,
			double lng2) {
		double dLon = Math.toRadians(lng2 - lng1);
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);

		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
				* Math.cos(lat2) * Math.cos(dLon);

		double brng = Math.toDegrees((Math.atan2(y, x)));
		// atan2 returns -180 to 180 degrees; adding 360 and taking the remainder maps -90 to 270
		// and keeps 45 as 45.
		return (float) ((360 + brng) % 360);
	}

	/**
	 * Builds bounds covering every stored event's location; it reads the events list directly.
	 */
	public LatLngBounds getBounds() {
		LatLngBounds.Builder bounds_builder = LatLngBounds.builder();

		for (EventDataStruct event : events) {
			bounds_builder.include(event.getLocation());
		}

		return bounds_builder.build();
	}

	/**
	 * Without a markerLocation the camera stays where it is.
	 */
	private void updateMyLocation() {
		if (mMap != null && markerLocation != null) {
			if (mapMode == 2 || mapMode == 3) {
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						markerLocation.getLatitude(), markerLocation
								.getLongitude()), zoom));
			}
		}
	}

	/**
	 * A zero-length animation with fill-after turns the image at once and keeps the new angle.
	 */
	private void rotate(ImageView imgSrc, float from, float to) {

		RotateAnimation rotateAnim = new RotateAnimation(from, to,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		rotateAnim.setDuration(0);
		rotateAnim.setFillAfter(true);
		imgSrc.startAnimation(rotateAnim);
	}

	private int getXCoordinate(float centerX, float radius, Double angle) {
		return (int) (centerX + radius * Math.cos(angle));
	}

	/**
	 * Sine is subtracted because screen y grows downward, so a positive sine moves the point up.
	 */
	private int getYCoordinate(float centerY, float radius, Double angle) {
		return (int) (centerY - radius * Math.sin(angle));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	@SuppressLint("NewApi")
	public void onSensorChanged(SensorEvent event) {
		// values[0] of the orientation sensor is the azimuth in degrees, rounded here to whole
		// degrees.
		float degree = Math.round(event.values[0]);

		if (mapMode == 3) {
			// In mode 3 the camera bearing follows the heading, for example azimuth 30 gives
			// bearing 330.
			updateCamera((-degree + 360));
		}
		currentDegree = -degree;
		refreshIconPosition();
	}

	/**
	 * Keeps target, zoom and tilt from the current camera and changes only the bearing.
	 */
	private void updateCamera(float bearing) {
		CameraPosition oldPos = mMap.getCameraPosition();
		CameraPosition pos = CameraPosition.builder(oldPos).bearing(bearing)
				.build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
	}

	/**
	 * Maps the four status rows to types 1 to 4 for men or 5 to 8 otherwise, and the fifth row to
	 * 9. A chosen type is saved and sent with the current location; the cancel button leaves type
	 * at -1, so nothing is saved or sent.
	 */
	private class dialogsListeners implements View.OnClickListener {
		private int type = -1;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_status1:
				if (isMale)
					type = 1;
				else
					type = 5;
				break;
			case R.id.rl_status2:
				if (isMale)
					type = 2;
				else
					type = 6;
				break;
			case R.id.rl_status3:
				if (isMale)
					type = 3;
				else
					type = 7;
				break;
			case R.id.rl_status4:
				if (isMale)
					type = 4;
				else
					type = 8;
				break;
			case R.id.rl_status5:
				type = 9;
				break;
			case R.id.ll_btn_cancel:
				dialogActEvent.cancel();
				break;
			}
			if (type != -1) {
				Log.d(tag, "set USER_STATUS_TYPE: " + type);
				settings.edit()
						.putInt("user_status_type", type)
						.commit();
				// Sending is skipped when no stream controller instance exists, but the choice
				// stays saved.
				if (StreamController.getInstance() != null) {
					StreamController.getInstance().sendNewEvent(
							new LatLng(markerLocation.getLatitude(),
									markerLocation.getLongitude()), type,
							settings.getString("nick_name", "s"));
				}
			}
			dialogActEvent.cancel();
		}

	}

}
