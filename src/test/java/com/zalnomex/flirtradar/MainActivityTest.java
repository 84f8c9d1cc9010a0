/*
 * Drives MainActivity through Robolectric the way a user would and checks what the screens,
 * preferences and servers show afterwards. Each test gets a fresh App in setUp and stops it in
 * tearDown. Most tests call launch for a fix and the first events; a few call start or the
 * controller directly to see the app before a location arrives or before start-up work has run.
 * Background loads are awaited with App.waitFor, and the timed loops are driven by idling the main
 * looper for Config's periods.
 */
package com.zalnomex.flirtradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TabHost;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.androidmapsextensions.GoogleMap;
import com.zalnomex.data_structures.EventDataStruct;
import com.zalnomex.simpleinappbillingv3.ui.PurchaseAppActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The app's features, each from MainActivity as the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * A fresh harness per test; stop in tearDown waits out the app's AsyncTasks and shuts the
	 * servers down.
	 */
	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private GoogleMap map() {
		MainPage page = (MainPage) app.activity.mainPage;
		// The map fragment is a child of MainPage, so it is found through that page's child
		// fragment manager, not the activity's.
		return ((WsdSupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.ll_map_wrapper)).getExtendedMap();
	}

	@Test
	public void startLoadsTheSeedEventsOntoMapAndRadar() throws Exception {
		app.launch();
		RelativeLayout radar = (RelativeLayout) app.activity.findViewById(R.id.llRadar);
		// Six events are on the server at launch, and each gets one marker and one radar icon.
		assertEquals(6, map().getMarkers().size());
		assertEquals(6, radar.getChildCount());
		assertEquals(false, app.activity.dialogLoadingData.isShowing());
	}

	private View find(int id) {
		return app.activity.findViewById(id);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int drawableOf(View v) {
		// Resource id the background drawable was inflated from; tests use it to tell which image
		// a view shows.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstRunScreenConfirmsOnlyAfterAPick() throws Exception {
		// Without this key the app treats the run as the first and opens the gender drawer.
		app.prefs.edit().remove("run_app_first_time").commit();
		app.launch();
		View drawer = find(R.id.first_run_drawer);
		assertTrue(app.activity.drawerLayout.isDrawerOpen(drawer));
		View confirm = find(R.id.btnConfirmGender);
		assertFalse(confirm.isEnabled());
		find(R.id.llGenderRight).performClick();
		assertTrue(confirm.isEnabled());
		assertTrue(find(R.id.llGenderRight).isSelected());
		confirm.performClick();
		assertTrue(app.prefs.getBoolean("run_app_first_time", false));
		// Picking the right panel stores is_male as false and keeps run_app_first_time set.
		assertFalse(app.prefs.getBoolean("is_male", true));
		// DrawerLayout advances its closing animation in computeScroll; each round moves the clock
		// 20 ms and steps it, for at most 100 rounds, two simulated seconds.
		for (int frame = 0; frame < 100 && app.activity.drawerLayout.isDrawerOpen(drawer); frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			app.activity.drawerLayout.computeScroll();
		}
		assertFalse(app.activity.drawerLayout.isDrawerOpen(drawer));
		// The right panel is female, so Status 1 goes out as a women's status.
		find(R.id.rl_add_new_event).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_status1).performClick();
		waitForOwnStatusOnServer(5);
	}

	private void postEvent(String name, double lat, double lng) {
		// Posted to the server before launch, so these events are in the app's first load; IdTyp
		// is 5.
		new ServerCall().executeJsonHttpPostRequestJson(app.events.url() + "add/",
				"{\"IdUser\":\"" + name + "\",\"UserName\":\"" + name + "\",\"IdTyp\":5,\"Lat\":" + lat + ",\"Lng\":" + lng + "}");
	}

	@Test
	public void radarAndMapFollowTheSearchingTypeAndTheModeButtonAndCompass() throws Exception {
		app.prefs.edit().putInt("searching_for_type", 1).commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor has to exist so the app can register its compass listener; the
		// event sent later turns the radar.
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		// About 2 km north, east and both of the fix.
		postEvent("North", 48.1621, App.LNG);
		postEvent("East", App.LAT, 17.1397);
		postEvent("NorthEast", 48.1621, 17.1397);
		app.launch();
		RelativeLayout radar = (RelativeLayout) find(R.id.llRadar);
		assertEquals(6, radar.getChildCount());
		assertEquals(6, map().getMarkers().size());
		// The radar background is taken as square, its centre at half its width on both axes.
		int centre = ((ImageView) find(R.id.imgBgRadar)).getMeasuredWidth() / 2;
		List<String> names = Arrays.asList("North", "NorthEast", "East");
		int checked = 0;
		for (int i = 0; i < radar.getChildCount(); i++) {
			ImageView icon = (ImageView) radar.getChildAt(i);
			// The icon's bottom centre, relative to the radar's centre; y grows downward.
			int x = icon.getPaddingLeft() + icon.getDrawable().getIntrinsicWidth() / 2 - centre;
			int y = icon.getPaddingTop() + icon.getDrawable().getIntrinsicHeight() - centre;
			// Index times 45 gives the expected bearing: north 0, north-east 45, east 90; any
			// other user gives -45 and is skipped.
			int bearing = names.indexOf(((EventDataStruct) icon.getTag()).getUserName()) * 45;
			if (bearing >= 0) {
				// atan2(x, -y) measures clockwise from up: an icon straight above the centre has x
				// 0 and y negative, giving 0; one straight to the right has y 0 and x positive,
				// giving 90.
				double seen = Math.toDegrees(Math.atan2(x, -y));
				assertEquals(bearing + " deg at " + x + "," + y, bearing, seen, 4);
				// Rules out an icon sitting on the centre, where atan2 gives 0 and the north check
				// would pass by accident.
				assertTrue(Math.hypot(x, y) > 10);
				checked++;
			}
		}
		assertEquals(3, checked);
		View mode = find(R.id.img_mode_selector);
		// The mode button cycles through three images, starting from this one.
		assertEquals(R.drawable.btn_position_stav_3_2x, drawableOf(mode));
		mode.performClick();
		assertEquals(R.drawable.go_actual_position_active_2x, drawableOf(mode));
		mode.performClick();
		assertEquals(R.drawable.go_actual_position_2x, drawableOf(mode));
		int before = radar.getChildAt(0).getPaddingLeft();
		// A 90 degree heading turns the radar, so the first icon's position must change.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { 90, 0, 0 }).build());
		assertTrue(before != radar.getChildAt(0).getPaddingLeft());
	}

	@Test
	public void firstEventsWithoutALastKnownLocationReachTheMap() throws Exception {
		// Starts before any fix and then clears GPS's last known position, so the first events can
		// only come from a position delivered to the listener and from the timed reload.
		app.start();
		app.fix(App.LAT, App.LNG);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// One full reload period lets the events timer fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.timeGetEvents));
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !MainActivity.firstTimeLoadData;
			}
		});
		assertEquals(6, map().getMarkers().size());
		// The mode button is still in its starting state after this first load.
		assertEquals(R.drawable.btn_position_stav_3_2x, drawableOf(find(R.id.img_mode_selector)));
	}

	private void waitForOwnStatusOnServer(final int type) throws Exception {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Asks the server the way the app does, from the app's current position.
				String answer = new ServerCall().executeJsonHttpPostRequestJson(app.events.url(), new JsonParser().getJsonEvents(app.activity.location));
				for (EventDataStruct event : new JsonParser().getEventListFromJson(answer)) {
					// The app's own status is stored under this token.
					if (event.getUserToken().equals("no_token_exist")) {
						return event.getType() == type;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void ownStatusIsPickedInTheDialogAndReachesTheServer() throws Exception {
		app.launch();
		find(R.id.rl_add_new_event).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rl_status2).performClick();
		assertFalse(dialog.isShowing());
		// The pick is stored at once; 9 is only the default for a missing key.
		assertEquals(2, app.prefs.getInt("user_status_type", 9));
		waitForOwnStatusOnServer(2);
		// Overwrites the app's own status on the server with type 5; one update period later the
		// app must have sent type 2 again.
		post(5, "no_token_exist", App.LAT, App.LNG);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.timeUpdateOwnStatus));
		waitForOwnStatusOnServer(2);
		find(R.id.rl_add_new_event).performClick();
		RelativeLayout row2 = (RelativeLayout) ShadowDialog.getLatestDialog().findViewById(R.id.rl_status2);
		assertEquals(2, row2.getChildCount());
		// Stopped, the app sends nothing; resumed, it sends the status again.
		app.controller.pause().stop();
		post(5, "no_token_exist", App.LAT, App.LNG);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.timeUpdateOwnStatus));
		// Gives any stray send time to reach the server before checking that type 5 is still
		// there.
		Thread.sleep(500);
		waitForOwnStatusOnServer(5);
		app.controller.restart().resume();
		// Resuming alone sends the stored status again, since waitFor's idle runs only tasks
		// already due and moves no clock.
		waitForOwnStatusOnServer(2);
		// Paused and resumed, one loop goes on: on the timer the status is sent once.
		app.controller.pause().resume();
		// Runs what resume posted before the log is cleared, so only the timer's sends are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.timeUpdateOwnStatus));
		int sends = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
			sends += item.msg.startsWith("updatingUserStatus") ? 1 : 0;
		}
		// A count of two would mean pause and resume had left two loops running.
		assertEquals(1, sends);
	}

	@Test
	public void ownStatusWithoutALocationShowsAToast() throws Exception {
		app.start();
		find(R.id.rl_add_new_event).performClick();
		// Without a fix the add button only shows a toast, and the latest dialog is not the status
		// picker.
		assertEquals(app.activity.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.rl_status1));
	}

	private void tap(int id) {
		find(id).performClick();
		// Clicks, then runs what the click posted, such as fragment changes.
		idle();
	}

	private void openSettings() {
		tap(R.id.llLeftActIcon);
		assertTrue(app.activity.fragmentMan.getCurrentFragment() instanceof SettingsPage);
	}

	private TextView row(int position, int id) {
		ListView list = (ListView) find(R.id.listView_events);
		// Builds a fresh row each time, with no view to reuse, so it reflects the adapter's
		// current data.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void eventsListShowsPlacesAndDistancesAndGreysNearRowsInTheFreeVersion() throws Exception {
		app.launch();
		tap(R.id.imgRightActIcon);
		final ListView list = (ListView) find(R.id.listView_events);
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// Place names arrive after the list is shown, so the test waits until all six
					// events have one.
					if (((EventDataStruct) list.getAdapter().getItem(i)).getPOI() == null) {
						return false;
					}
				}
				return list.getAdapter().getCount() == 6;
			}
		});
		assertEquals("Peter", row(0, R.id.txtName).getText().toString());
		assertEquals("Kaviaren Korzo", row(0, R.id.txtPoi).getText().toString());
		// Distances under a kilometre show in whole metres; farther ones show as "> 1 km", as in
		// row 4.
		assertEquals("189 m", row(0, R.id.txtDistance).getText().toString());
		assertEquals("Karpatska", row(2, R.id.txtPoi).getText().toString());
		assertEquals("> 1 km", row(4, R.id.txtDistance).getText().toString());
		View near = list.getAdapter().getView(1, null, list);
		View far = list.getAdapter().getView(2, null, list);
		// In the free version rows near the device get a purchase overlay and farther ones do not;
		// tapping the overlay opens settings.
		assertEquals(View.VISIBLE, near.findViewById(R.id.rlItemPurchase).getVisibility());
		assertEquals(View.GONE, far.findViewById(R.id.rlItemPurchase).getVisibility());
		near.findViewById(R.id.rlItemPurchase).performClick();
		idle();
		assertTrue(app.activity.fragmentMan.getCurrentFragment() instanceof SettingsPage);
	}

	@Test
	public void settingsAreDisabledUnderTheBannerInTheFreeVersion() throws Exception {
		app.launch();
		openSettings();
		LinearLayout container = (LinearLayout) find(R.id.llMainContainer);
		// The free layout wraps the settings in a first child tagged istAllInside, and the fields
		// under it are disabled.
		assertEquals("istAllInside", container.getChildAt(0).getTag());
		assertFalse(find(R.id.editNickName).isEnabled());
		assertFalse(find(R.id.seek_radius1).isEnabled());
	}

	@Test
	public void settingsAreStoredAndToldToTheMainPageAndStreamController() throws Exception {
		// Full version, with a radius for type 2 already stored, to check how a saved value shows
		// on its bar.
		app.prefs.edit().putBoolean("is_full_ver", true).putInt("radius_type_2", 500).commit();
		app.launch();
		openSettings();
		assertEquals(7, ((LinearLayout) find(R.id.llMainContainer)).getChildCount());
		((EditText) find(R.id.editNickName)).setText("Jozef");
		// The nickname is stored as it is typed, with no save step.
		assertEquals("Jozef", app.prefs.getString("nick_name", null));
		tap(R.id.ll_right_unit);
		assertFalse(app.prefs.getBoolean("is_meter_unit", true));
		assertTrue(((LinearLayout) find(R.id.ll_all_searching_type)).getChildAt(0).isSelected());
		tap(R.id.ll_female_searching_type);
		assertEquals(1, app.prefs.getInt("searching_for_type", 2));
		// Searching for type 1 alone leaves three of the six icons on the radar.
		assertEquals(3, ((RelativeLayout) find(R.id.llRadar)).getChildCount());
		SeekBar radius = (SeekBar) find(R.id.seek_radius1);
		radius.setProgress(90);
		// setProgress does not end a drag, so the stop-tracking callback, where the value is
		// saved, is called by hand.
		shadowOf(radius).getOnSeekBarChangeListener().onStopTrackingTouch(radius);
		// The bar stores its progress plus 10: progress 90 becomes 100, and a stored 500 shows as
		// 490.
		assertEquals(100, app.prefs.getInt("radius_type_1", 990));
		java.lang.reflect.Field field = StreamController.class.getDeclaredField("radiusType1Value");
		field.setAccessible(true);
		// The new radius also reaches the StreamController singleton's private field.
		assertEquals(100, field.get(StreamController.getInstance()));
		// A stored radius shows as its bar's progress, and saving the bar keeps it.
		SeekBar stored = (SeekBar) find(R.id.seek_radius2);
		assertEquals(490, stored.getProgress());
		shadowOf(stored).getOnSeekBarChangeListener().onStopTrackingTouch(stored);
		// Saving the untouched bar writes 490 + 10, the same 500.
		assertEquals(500, app.prefs.getInt("radius_type_2", 990));
	}

	private float slideOf(View bar) {
		Animation animation = bar.getAnimation();
		Transformation transformation = new Transformation();
		// Started at 0 and sampled at its duration, the animation yields its final transformation,
		// and so the end offset.
		animation.initialize(bar.getWidth(), bar.getHeight(), 0, 0);
		animation.setStartTime(0);
		animation.getTransformation(animation.getDuration(), transformation);
		float[] values = new float[9];
		transformation.getMatrix().getValues(values);
		return values[Matrix.MTRANS_Y];
	}

	@Test
	public void morePageBuysAndSlidesItsLowerBarAsItScrolls() throws Exception {
		app.launch();
		openSettings();
		tap(R.id.rlGoToMore);
		assertTrue(app.activity.fragmentMan.getCurrentFragment() instanceof MorePage);
		// Price as the More page shows it; the timed purchase dialog shows the same text.
		assertEquals("1.99 €", ((TextView) find(R.id.txtCostDown)).getText().toString());
		tap(R.id.rlButtonBuyUp);
		ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(PurchaseAppActivity.class.getName(), started.intent.getComponent().getClassName());
		// The purchase screen is started for a result under Navigator's request code.
		assertEquals(2012, started.requestCode);
		View scroll = find(R.id.scrollView);
		View bar = find(R.id.llBuyDown);
		scroll.scrollTo(0, 40);
		Animation up = bar.getAnimation();
		// Leaving the top slides the lower bar up by 64 dp, turned into pixels with the display
		// density.
		assertEquals(-64 * app.activity.getResources().getDisplayMetrics().density, slideOf(bar), 0.1);
		scroll.scrollTo(0, 80);
		// Still away from the top, so no new message and the same animation stays.
		assertTrue(up == bar.getAnimation());
		scroll.scrollTo(0, 0);
		// Back at the top, the bar slides back to no offset.
		assertEquals(0, slideOf(bar), 0.1);
	}

	@Test
	public void aboutPageOpensFromTheActionBarOffTheMainPage() throws Exception {
		app.launch();
		openSettings();
		tap(R.id.imgRightActIcon);
		assertTrue(app.activity.fragmentMan.getCurrentFragment() instanceof AboutPage);
		// The title shows the program's name, and the right action icon is hidden on this page.
		assertEquals(app.activity.getString(R.string.String0003), ((TextView) find(R.id.program_title)).getText().toString());
		assertEquals("Version 1.0", ((TextView) find(R.id.txt_version)).getText().toString());
		assertEquals(View.GONE, find(R.id.imgRightActIcon).getVisibility());
	}

	private void buy(int button) {
		tap(button);
		ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
		// Runs the purchase screen from the very intent the app started, then hands its result
		// code and data back as onActivityResult would, matched to the same request code.
		Activity purchase = Robolectric.buildActivity(PurchaseAppActivity.class, started.intent).setup().get();
		idle();
		// Billing set-up and the purchase flow both end within the idle, leaving the activity
		// finishing.
		assertTrue(purchase.isFinishing());
		shadowOf(app.activity).receiveResult(started.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
		idle();
	}

	@Test
	public void purchaseStaysFreeUnpaidAndUpgradesEveryPageWhenPaid() throws Exception {
		app.launch();
		tap(R.id.imgRightActIcon);
		ListView freeList = (ListView) find(R.id.listView_events);
		View near = freeList.getAdapter().getView(0, null, freeList);
		assertEquals(View.VISIBLE, near.findViewById(R.id.rlItemPurchase).getVisibility());
		tap(R.id.llLeftActIcon);
		openSettings();
		buy(R.id.rlButtonBuy);
		// With the billing helper not selling, the purchase comes back cancelled, the app stays
		// free and the frame keeps its second child.
		assertFalse(app.activity.isFullApp());
		assertEquals(2, ((RelativeLayout) find(R.id.rlFrameLayout)).getChildCount());
		tap(R.id.rlGoToMore);
		// From here the billing helper completes the purchase.
		IabHelper.setSellsFullVersion(true);
		buy(R.id.rlButtonBuyDown);
		assertTrue(app.activity.isFullApp());
		// In the full version the frame drops to one child, the More page leaves the fragment
		// list, the settings are enabled and their wrapper is gone.
		assertEquals(1, ((RelativeLayout) find(R.id.rlFrameLayout)).getChildCount());
		for (Object page : app.activity.fragmentMan.allFragments) {
			assertFalse(page instanceof MorePage);
		}
		assertTrue(find(R.id.editNickName).isEnabled());
		assertFalse("istAllInside".equals(((LinearLayout) find(R.id.llMainContainer)).getChildAt(0).getTag()));
		tap(R.id.llLeftActIcon);
		tap(R.id.imgRightActIcon);
		ListView list = (ListView) find(R.id.listView_events);
		// Reuses the free row as convertView, so the adapter must hide the overlay again when it
		// rebinds a view.
		near = list.getAdapter().getView(0, near, list);
		assertEquals(View.GONE, near.findViewById(R.id.rlItemPurchase).getVisibility());
	}

	@Test
	public void purchaseDialogComesAfter15SecondsAndOnTheMapTab() throws Exception {
		app.launch();
		TabHost tabs = (TabHost) find(R.id.tabhost);
		tabs.setCurrentTab(1);
		// Right after launch the latest dialog is not the purchase dialog.
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.purchase_container));
		// Fifteen simulated seconds on tab 1 bring up the purchase dialog with the price.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("1.99 €", ((TextView) dialog.findViewById(R.id.txtCost)).getText().toString());
		dialog.findViewById(R.id.imgCancelPurchase).performClick();
		assertFalse(dialog.isShowing());
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		// In the free version leaving tab 1 is refused, and the purchase dialog comes back.
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.purchase_container).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Tapping the offer closes the dialog and opens settings, where the buy buttons are.
		assertTrue(app.activity.fragmentMan.getCurrentFragment() instanceof SettingsPage);
	}

	private void post(int type, String user, double lat, double lng) {
		// Writes the event in the format the app uses for its own status, with the user as both
		// token and name.
		new ServerCall().executeHttpPostRequestJson(app.events.url() + "/add/",
				new JsonParser().getJsonEventToSend(user, new com.google.android.gms.maps.model.LatLng(lat, lng), type, user));
	}

	private Dialog waitForWarning(final Dialog previous) throws Exception {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog latest = ShadowDialog.getLatestDialog();
				// A different dialog that carries the warning layout; the previous one can still
				// be the latest while the next is pending.
				return latest != previous && latest.findViewById(R.id.rlNotificationDialog) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newEventsWarnOneAfterAnotherInTheFullVersion() throws Exception {
		app.prefs.edit().putBoolean("is_full_ver", true).putBoolean("is_meter_unit", false).commit();
		app.launch();
		// Two events within about 110 m of the fix and one nearly 3 km north, which must raise no
		// warning.
		post(1, "Adam", 48.1446, 17.1128);
		post(7, "Eva", 48.1432, 17.1128);
		post(2, "Far", 48.17, 17.1128);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.timeGetEvents));
		// Warnings come one at a time after the reload, in no fixed order, so each is identified
		// by the name in its txtStreet view.
		Dialog first = waitForWarning(null);
		String firstName = ((TextView) first.findViewById(R.id.txtStreet)).getText().toString();
		assertTrue(((TextView) first.findViewById(R.id.txtDistance)).getText().toString().matches("\\d+ ft."));
		first.findViewById(R.id.rlNotificationDialog).performClick();
		assertFalse(first.isShowing());
		// Half a second after the dismissal the second warning is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Dialog second = waitForWarning(first);
		View adam = firstName.equals("Adam") ? first.findViewById(R.id.rlNotificationDialog) : second.findViewById(R.id.rlNotificationDialog);
		View eva = firstName.equals("Adam") ? second.findViewById(R.id.rlNotificationDialog) : first.findViewById(R.id.rlNotificationDialog);
		assertEquals("Eva", ((TextView) eva.findViewById(R.id.txtStreet)).getText().toString());
		// Type 1 gets the blue background; type 7 gets the pink one and the third alert icon.
		assertEquals(R.drawable.bg_blue_alert, drawableOf(adam));
		assertEquals(R.drawable.bg_pink_alert, drawableOf(eva));
		assertEquals(R.drawable.alert_ico_3, shadowOf(((ImageView) eva.findViewById(R.id.imgTypeEvent)).getDrawable()).getCreatedFromResId());
		second.findViewById(R.id.rlNotificationDialog).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// No third warning: the far event stays silent.
		assertTrue(ShadowDialog.getLatestDialog() == second);
		// In feet, the warning and the events list show Adam's distance alike.
		float[] metres = new float[1];
		android.location.Location.distanceBetween(App.LAT, App.LNG, 48.1446, 17.1128, metres);
		// Metres times 3.28084, cut to a whole number: roughly 49 m gives about 162 ft.
		String feet = (int) (metres[0] * 3.28084f) + " ft.";
		assertEquals(feet, ((TextView) adam.findViewById(R.id.txtDistance)).getText().toString());
		tap(R.id.imgRightActIcon);
		// The list's nearest row shows the same feet value as the warning.
		assertEquals(feet, row(0, R.id.txtDistance).getText().toString());
	}

	@Test
	public void gpsOffOffersLocationSettingsAndComingBackRequestsALocation() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS off before start makes the app ask to open the location settings.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		app.start();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.activity.getString(R.string.wanna_turn_on_gps), shadowOf(dialog).getMessage().toString());
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult settings = shadowOf(app.activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The app asks for GPS updates on return even though the settings screen reports
		// RESULT_CANCELED.
		shadowOf(app.activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertFalse(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void noNetworkOffersSettingsAndCancelSendsTheAppBack() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the app offer the general settings screen.
		shadowOf(network).setActiveNetworkInfo(null);
		app.start();
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.activity.getString(R.string.wanna_turn_on_network), shadowOf(dialog).getMessage().toString());
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app.activity).getNextStartedActivityForResult().intent.getAction());
		// Cancel on the same dialog sends the app to the back.
		dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shadowOf(app.activity).isTaskMovedToBack());
	}

	@Test
	public void backAndCloseBeforeTheBillingSetUpEnds() {
		// The lifecycle runs without idling the main looper, so nothing that start-up posted has
		// run when the icons are tapped and back is pressed.
		app.controller.create().start().resume();
		find(R.id.llLeftActIcon).performClick();
		find(R.id.imgRightActIcon).performClick();
		app.activity.onBackPressed();
		assertTrue(shadowOf(app.activity).isTaskMovedToBack());
		// Must not throw while start-up work is still pending.
		app.controller.pause().stop().destroy();
	}

	@Test
	public void navigationFollowsTheActionBarAndBackKeyAndRefreshesUntilStopped() throws Exception {
		app.launch();
		TextView title = (TextView) find(R.id.program_title);
		tap(R.id.llLeftActIcon);
		// Settings shows its own title and a back label.
		assertEquals(app.activity.getString(R.string.String0004), title.getText().toString());
		assertEquals(View.VISIBLE, find(R.id.txt_back).getVisibility());
		tap(R.id.llLeftActIcon);
		assertEquals(app.activity.getString(R.string.String0001), title.getText().toString());
		tap(R.id.imgRightActIcon);
		assertEquals(app.activity.getString(R.string.String0005), title.getText().toString());
		app.activity.onBackPressed();
		idle();
		assertTrue(app.activity.fragmentMan.getCurrentFragment() instanceof MainPage);
		app.activity.onBackPressed();
		// Back on the main page sends the task to the back.
		assertTrue(shadowOf(app.activity).isTaskMovedToBack());
		boolean sent = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			// The tracker logs a screen hit for the settings page, with cd naming the screen.
			sent |= item.msg.contains("&cd=SettingsPage");
		}
		assertTrue(sent);
		final RelativeLayout radar = (RelativeLayout) find(R.id.llRadar);
		post(4, "Karol", 48.1450, 17.1140);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.timeGetEvents));
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The posted event joins the six on the radar after one reload period.
				return radar.getChildCount() == 7;
			}
		});
		app.controller.pause().stop();
		post(4, "Juraj", 48.1455, 17.1140);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Config.timeGetEvents));
		Thread.sleep(500);
		idle();
		// Stopped, the app no longer reloads, so the second event never appears.
		assertEquals(7, radar.getChildCount());
	}
}
