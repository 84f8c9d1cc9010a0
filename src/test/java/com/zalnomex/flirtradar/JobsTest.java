package com.zalnomex.flirtradar;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.androidmapsextensions.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
