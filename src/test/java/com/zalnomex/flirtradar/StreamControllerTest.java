/*
 * Runs the stream controller against the events service at app.events, then checks what reaches
 * its callbacks. Rec takes the notification manager's place and copies the list from message 18
 * (users to warn) and from message 10 (all events, with arg1), while the plain callback records
 * each message code. refresh clears both lists, starts a fetch around App's point and waits for
 * message 10, so each test posts first, then refreshes, then checks.
 */
package com.zalnomex.flirtradar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.zalnomex.data_structures.EventDataStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamControllerTest {

	private App app;
	private Rec rec;
	private final List<Integer> plain = new ArrayList<Integer>();

	class Rec extends NotificationManager {
		List<EventDataStruct> list, warned;
		int arg1;

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message m) {
			if (m.what == 18)
				warned = new ArrayList<EventDataStruct>((List<EventDataStruct>) m.obj);
			if (m.what == 10) {
				list = new ArrayList<EventDataStruct>((List<EventDataStruct>) m.obj);
				arg1 = m.arg1;
			}
			return false;
		}
	}

	@Before
	public void setUp() throws Exception {
		app = new App();
		app.prefs.edit().putBoolean("is_full_ver", true).putString("user_token", "me").commit();
		app.launch();
		rec = new Rec();
		StreamController.getInstance().setCallbacks(rec, new Handler.Callback() {
			public boolean handleMessage(Message m) {
				return plain.add(m.what);
			}
		});
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private void post(String user, int type, double metresNorth) {
		// Dividing by 111200 turns metres north into degrees of latitude, about 111.2 km to a
		// degree, so 300 m gives about 0.0027°.
		new ServerCall().executeHttpPostRequestJson(app.events.url() + "add/", new JsonParser().getJsonEventToSend(user,
				new LatLng(App.LAT + metresNorth / 111200, App.LNG), type, user));
	}

	private void refresh() throws Exception {
		rec.list = rec.warned = null;
		StreamController.getInstance().getNewEvents(new LatLng(App.LAT, App.LNG));
		App.waitFor(() -> rec.list != null);
	}

	private static TreeSet<String> users(List<EventDataStruct> list) {
		TreeSet<String> users = new TreeSet<String>();
		// A null list counts as empty.
		for (EventDataStruct e : list == null ? new ArrayList<EventDataStruct>() : list)
			users.add(e.getUserToken());
		return users;
	}

	private static TreeSet<String> set(String... users) {
		return new TreeSet<String>(Arrays.asList(users));
	}

	@Test
	public void knownUserIsUpdatedNewUserAddedOwnLeftOut() throws Exception {
		post("me", 1, 100);
		post("seed-7f3a01", 3, 300);
		post("new", 2, 200);
		// Only new is warned, because seed-7f3a01 is already among the six seed users, and the own
		// token me is left out of both lists.
		refresh();
		assertEquals(set("new"), users(rec.warned));
		assertEquals(set("new", "seed-7f3a01", "seed-7f3a02", "seed-7f3a03", "seed-7f3a04", "seed-7f3a05", "seed-7f3a06"), users(rec.list));
		// The known user takes the posted type 3 and a position 300 m north, and its distance
		// comes out at 300 m within 3.
		for (EventDataStruct e : rec.list)
			if (e.getUserToken().equals("seed-7f3a01")) {
				assertEquals(3, e.getType());
				assertEquals(App.LAT + 300.0 / 111200, e.getLocation().latitude, 1e-5);
				assertEquals(300, e.getDistance(), 3);
			}
		assertEquals(Arrays.asList(10), plain);
	}

	@Test
	public void searchingTypeDecidesWhatIsNew() throws Exception {
		String[][] expected = { { "m0" }, { "w1" }, { "m2", "w2" } };
		// Each round posts fresh users of types 4 and 5: searching type 0 warns only m0, 1 only
		// w1, and 2 both.
		for (int s = 0; s < 3; s++) {
			app.prefs.edit().putInt("searching_for_type", s).commit();
			post("m" + s, 4, 100 + s * 10);
			post("w" + s, 5, 105 + s * 10);
			refresh();
			assertEquals(set(expected[s]), users(rec.warned));
		}
	}

	@Test
	public void warningRadiusPerType() throws Exception {
		// Message 40 sets a warning radius, with arg1 as the radius number and obj as the metres,
		// so radius r is r×200 m.
		for (int r = 1; r <= 4; r++)
			StreamController.getInstance().handleMessage(new Handler().obtainMessage(40, r, 0, r * 200));
		for (int t = 1; t <= 8; t++) {
			// Types share the four radii in turn, so type 5 uses radius 1 (200 m), which puts in5
			// at 105 m and out5 at 305 m.
			int r = (t - 1) % 4 + 1;
			post("in" + t, t, r * 200 - 100 + t);
			post("out" + t, t, r * 200 + 100 + t);
		}
		refresh();
		assertEquals(set("in1", "in2", "in3", "in4", "in5", "in6", "in7", "in8"), users(rec.warned));
	}

	@Test
	public void failedFetchTellsNoCallback() throws Exception {
		post("new", 2, 200);
		refresh();
		assertEquals(set("new"), users(rec.warned));
		rec.list = rec.warned = null;
		app.events.stop();
		final View loading = app.activity.getSupportActionBar().getCustomView().findViewById(R.id.pb_loading_events);
		// It is made visible first, so the wait below can end only when the failed fetch hides it
		// again.
		app.activity.setProgressStatus(View.VISIBLE);
		StreamController.getInstance().getNewEvents(new LatLng(App.LAT, App.LNG));
		App.waitFor(() -> loading.getVisibility() == View.GONE);
		assertNull(rec.list);
		assertNull(rec.warned);
	}

	@Test
	public void freeVersionIsNotWarned() throws Exception {
		app.prefs.edit().putBoolean("is_full_ver", false).commit();
		post("new", 2, 200);
		refresh();
		// The free version gets no warning batch, and message 10 carries arg1 1.
		assertNull(rec.warned);
		assertEquals(1, rec.arg1);
	}
}
