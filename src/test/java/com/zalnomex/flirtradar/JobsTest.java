package com.zalnomex.flirtradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.zalnomex.data_structures.EventDataStruct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * One test a job, each from MainActivity as the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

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
		return ((WsdSupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.ll_map_wrapper)).getExtendedMap();
	}

	@Test
	public void startLoadsTheSeedEventsOntoMapAndRadar() throws Exception {
		app.launch();
		RelativeLayout radar = (RelativeLayout) app.activity.findViewById(R.id.llRadar);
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
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstRunScreenConfirmsOnlyAfterAPick() throws Exception {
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
		for (int frame = 0; frame < 100 && app.activity.drawerLayout.isDrawerOpen(drawer); frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			app.activity.drawerLayout.computeScroll();
		}
		assertFalse(app.activity.drawerLayout.isDrawerOpen(drawer));
	}

	@Test
	public void radarAndMapFollowTheSearchingTypeAndTheModeButtonAndCompass() throws Exception {
		app.prefs.edit().putInt("searching_for_type", 1).commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		app.launch();
		RelativeLayout radar = (RelativeLayout) find(R.id.llRadar);
		assertEquals(3, radar.getChildCount());
		assertEquals(3, map().getMarkers().size());
		View mode = find(R.id.img_mode_selector);
		assertEquals(R.drawable.btn_position_stav_3_2x, drawableOf(mode));
		mode.performClick();
		assertEquals(R.drawable.go_actual_position_active_2x, drawableOf(mode));
		mode.performClick();
		assertEquals(R.drawable.go_actual_position_2x, drawableOf(mode));
		int before = radar.getChildAt(0).getPaddingLeft();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] { 90, 0, 0 }).build());
		assertTrue(before != radar.getChildAt(0).getPaddingLeft());
	}

	@Test
	public void ownStatusIsPickedInTheDialogAndReachesTheServer() throws Exception {
		app.launch();
		find(R.id.rl_add_new_event).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rl_status2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, app.prefs.getInt("user_status_type", 9));
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String answer = new ServerCall().executeJsonHttpPostRequestJson(app.events.url(), new JsonParser().getJsonEvents(app.activity.location));
				for (EventDataStruct event : new JsonParser().getEventListFromJson(answer)) {
					if (event.getUserToken().equals("no_token_exist")) {
						return event.getType() == 2;
					}
				}
				return false;
			}
		});
		find(R.id.rl_add_new_event).performClick();
		RelativeLayout row2 = (RelativeLayout) ShadowDialog.getLatestDialog().findViewById(R.id.rl_status2);
		assertEquals(2, row2.getChildCount());
	}

	@Test
	public void ownStatusWithoutALocationShowsAToast() throws Exception {
		app.start();
		find(R.id.rl_add_new_event).performClick();
		assertEquals(app.activity.getString(R.string.no_location_found), ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.rl_status1));
	}
}
