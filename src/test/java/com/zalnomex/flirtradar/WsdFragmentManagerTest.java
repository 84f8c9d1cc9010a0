/*
 * Checks how the fragment manager's page list (allFragments) and its current item change as pages
 * are opened. go calls goToFragment and runs the main looper so the pager settles, and expect
 * compares the list and the current index.
 */
package com.zalnomex.flirtradar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WsdFragmentManagerTest {

	private App app;
	private MainActivity a;
	private WsdFragmentManager fm;

	@Before
	public void setUp() throws Exception {
		app = new App().launch();
		a = app.activity;
		fm = a.fragmentMan;
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private void go(SherlockFragment from, SherlockFragment to) {
		fm.goToFragment(from, to);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void expect(int current, Object... pages) {
		assertEquals(Arrays.asList(pages), fm.allFragments);
		assertEquals(current, fm.getCurrentItem());
	}

	@Test
	public void goingOnDropsThePagesAfterFrom() {
		go(a.mainPage, a.settingsPage);
		go(a.settingsPage, a.morePage);
		expect(2, a.mainPage, a.settingsPage, a.morePage);
		// Opening events from main drops settings and more after it, leaving main and events, with
		// events current at 1.
		go(a.mainPage, a.eventsPage);
		expect(1, a.mainPage, a.eventsPage);
		// A dropped page answers POSITION_NONE, which makes the pager adapter remove it.
		assertEquals(PagerAdapter.POSITION_NONE, fm.getItemPosition(a.settingsPage));
		assertEquals(1, fm.getItemPosition(a.eventsPage));
	}

	@Test
	public void sameNextPageOnlyMovesAndSameClassDoesNothing() {
		go(a.mainPage, a.settingsPage);
		go(a.settingsPage, a.aboutPage);
		fm.goToFragment(0);
		// After moving back to 0, opening settings, already the page after main, only moves there
		// and keeps about behind it.
		go(a.mainPage, a.settingsPage);
		expect(1, a.mainPage, a.settingsPage, a.aboutPage);
		// Going from a page to itself changes neither the list nor the position.
		go(a.settingsPage, a.settingsPage);
		expect(1, a.mainPage, a.settingsPage, a.aboutPage);
	}

	@Test
	public void upgradeRemovesMorePageAndGoesBack() {
		go(a.mainPage, a.settingsPage);
		go(a.settingsPage, a.morePage);
		go(a.morePage, a.aboutPage);
		// With main, settings, more, about and about current, the upgrade removes more and the
		// current item becomes 1.
		fm.onUprageChanged(true);
		expect(1, a.mainPage, a.settingsPage, a.aboutPage);
		assertEquals(PagerAdapter.POSITION_NONE, fm.getItemPosition(a.morePage));
	}
}
