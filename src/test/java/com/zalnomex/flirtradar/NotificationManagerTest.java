/*
 * Drives the activity's notification manager with warning batches (message 18) and, on
 * Robolectric's paused main looper, checks which warning dialog is showing by reading its
 * txtStreet text. warn hands over a batch and runs the tasks that are due. shown reads the latest
 * dialog. next cancels that dialog and moves the clock on, so the tests can time the gap before
 * the following dialog.
 */
package com.zalnomex.flirtradar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalnomex.data_structures.EventDataStruct;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

	private App app;

	@Before
	public void setUp() throws Exception {
		app = new App().launch();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private void warn(String... users) {
		List<EventDataStruct> batch = new ArrayList<EventDataStruct>();
		// Both strings are the user token, so the street text reads as the user, and the int
		// counts up from 4 in batch order (A gets 4, B gets 5).
		for (String user : users)
			batch.add(new EventDataStruct(user, user, new LatLng(App.LAT, App.LNG), batch.size() + 4, false));
		app.activity.mNotificationMan.handleMessage(new Handler().obtainMessage(18, batch));
		// Idling for 0 ms runs only the tasks already due, so a dialog posted at once is showing
		// when warn returns.
		idle(0);
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d.isShowing() ? ((TextView) d.findViewById(R.id.txtStreet)).getText().toString() : "none";
	}

	private static String next(int ms) {
		ShadowDialog.getLatestDialog().cancel();
		idle(ms);
		return shown();
	}

	@Test
	public void oneDialogAtATimeThenNextBatchStartsAtItsFirst() {
		warn("A", "B");
		assertEquals("A", shown());
		// A dialog stays up by itself, so a second of idling does not replace it.
		idle(1000);
		assertEquals("A", shown());
		// The next dialog comes 500 ms after a cancel: nothing shows at 499 ms, and one more
		// millisecond brings B.
		assertEquals("none", next(499));
		idle(1);
		assertEquals("B", shown());
		assertEquals("none", next(5000));
		// Once the chain has ended, a new batch shows its first user at once.
		warn("C");
		assertEquals("C", shown());
	}

	@Test
	public void batchDuringChainIsAppended() {
		warn("A", "B");
		// A batch that arrives while A is showing is queued behind B.
		warn("C");
		assertEquals("A", shown());
		assertEquals("B", next(500));
		assertEquals("C", next(500));
		assertEquals("none", next(5000));
	}
}
