/*
 * Opens the settings page through the action bar's left icon, then records every message the page
 * sends as what:obj before passing it on to the main page. tap stores a status, clicks a gender
 * view and reads the stored status back.
 */
package com.zalnomex.flirtradar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

	private App app;
	private final List<String> told = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = new App().launch();
		final MainActivity a = app.activity;
		a.getSupportActionBar().getCustomView().findViewById(R.id.llLeftActIcon).performClick();
		// Runs the tasks the click posted before the callback is replaced.
		shadowOf(Looper.getMainLooper()).idle();
		a.settingsPage.setCallback(new Handler.Callback() {
			public boolean handleMessage(Message m) {
				told.add(m.what + ":" + m.obj);
				// Passing the message on keeps the main page reacting as it does in the app.
				return ((Handler.Callback) a.mainPage).handleMessage(m);
			}
		});
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private int tap(int gender, int stored) {
		app.prefs.edit().putInt("user_status_type", stored).commit();
		app.activity.settingsPage.getView().findViewById(gender).performClick();
		return app.prefs.getInt("user_status_type", -1);
	}

	@Test
	public void genderTapShiftsStoredStatusAndTellsMainPage() {
		// Left turns 5 into 1, right turns 1 into 5, and left leaves 9 as 9, yet every tap still
		// sends message 14, true for left and false for right.
		assertEquals(1, tap(R.id.ll_left_gender, 5));
		assertEquals(5, tap(R.id.ll_right_gender, 1));
		assertEquals(9, tap(R.id.ll_left_gender, 9));
		assertEquals(Arrays.asList("14:true", "14:false", "14:true"), told);
	}
}
