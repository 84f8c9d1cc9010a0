/*
 * Brings the app up under Robolectric: the constructor resets static state, starts the two local
 * servers, points Config at them, marks the first run as done and builds MainActivity without
 * running its lifecycle. Tests then call fix, start or launch, poll with waitFor, and must call
 * stop at the end so that no queued AsyncTask and no server outlives the test.
 */
package com.zalnomex.flirtradar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.zalnomex.flirtradar.servers.EventsServer;
import com.zalnomex.flirtradar.servers.MapsServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as Android does, against the server stand-ins on 127.0.0.1, with a location fix
 * near the seed events.
 */
public class App {

	/**
	 * The position launch reports; tests place their own events relative to it.
	 */
	public static final double LAT = 48.144156, LNG = 17.11283;

	public final EventsServer events;
	public final MapsServer maps;
	public final ActivityController<MainActivity> controller;
	public final MainActivity activity;
	public final SharedPreferences prefs;

	public App() throws Exception {
		// Statics keep their values from earlier tests in the same run, so they are reset before
		// anything reads them.
		resetStatics();
		// Port 0; Config takes each server's url() rather than a fixed port.
		events = new EventsServer(0);
		maps = new MapsServer(0);
		Config.eventsServerUrl = events.url();
		Config.mapsApiUrl = maps.url();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("wsd_user_settings", 0);
		// Marks the first-run screen as done; the first-run test removes this key before
		// launching.
		prefs.edit().putBoolean("run_app_first_time", true).commit();
		for (int sound : new int[] { R.raw._1, R.raw._2, R.raw._3, R.raw._4 }) {
			// Gives each of the four sounds a 300 ms length and no preparation delay, so the
			// shadow media player can play them.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zalnomex.flirtradar/" + sound), new ShadowMediaPlayer.MediaInfo(300, 0));
		}
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
	}

	/** The device's location provider reports this position. */
	public void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Sets the provider's last known position and notifies its listeners, so calling this
		// before start seeds the fix the app reads at start-up.
		shadowOf(lm).simulateLocation(location);
	}

	/** Creates, starts and resumes MainActivity as Android does, and runs the main looper. */
	public App start() {
		// setup runs create, start, post-create and resume and makes the activity visible; idle
		// then runs whatever those steps posted.
		controller.setup();
		shadowOf(Looper.getMainLooper()).idle();
		return this;
	}

	/** With a location fix near the seed events, starts the app and waits for the first events. */
	public App launch() throws Exception {
		fix(LAT, LNG);
		start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The activity clears this flag once its first events load is done.
				return !MainActivity.firstTimeLoadData;
			}
		});
		return this;
	}

	/** Runs the main looper until cond holds; background work (AsyncTask, servers) goes on meanwhile. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// Each round idles, checks and then sleeps 20 ms, so a condition met in the last round
		// before the 10 s limit still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Background threads post their results to the main looper, which runs them only when
			// idled here.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits out the AsyncTasks that the app queued, so that none of them ends inside a later test,
	 * and stops the two servers. The activity's loops run on the main looper, which Robolectric
	 * empties after each test.
	 */
	public void stop() {
		FutureTask<Void> queued = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		// SERIAL_EXECUTOR runs tasks one after another in order, so once this empty task
		// completes, every AsyncTask queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(queued);
		try {
			queued.get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("the app's AsyncTasks did not end", e);
		}
		events.stop();
		maps.stop();
	}

	private static void resetStatics() throws Exception {
		// The state of a first start: no events loaded yet, not yet localized, no price known.
		MainActivity.blockedMap = false;
		MainActivity.firstTimeLoadData = true;
		MainActivity.notificationE = false;
		MainActivity.firstLocalized = true;
		MainActivity.price = null;
		IabHelper.setSellsFullVersion(false);
		set(StreamController.class, "instance", null);
		set(StreamController.class, "oldList", new ArrayList<Object>());
		set(LocationDetector.class, "instance", null);
	}

	/**
	 * Static fields only, since the target object is null; setAccessible lets private fields be
	 * written.
	 */
	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
