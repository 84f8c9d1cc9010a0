/*
 * Once registered as shadows, these classes take the place of Robolectric's TabHost and TabSpec
 * shadows.
 */
package com.zalnomex.flirtradar;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run in place of Robolectric's simplified one, which keeps the
 * tab indicators out of the TabWidget and never hides the other tab's content.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * Its body is empty, so every TabSpec method runs the framework's code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
