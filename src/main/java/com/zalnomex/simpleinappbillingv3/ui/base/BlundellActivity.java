/*
 * Base activity offering navigate(), a Navigator bound to it, to start the purchase screen.
 */
package com.zalnomex.simpleinappbillingv3.ui.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base activity that can start the purchase of the full version.
 */
public class BlundellActivity extends SherlockFragmentActivity {

	public Navigator navigate() {
		return new Navigator(this);
	}
}
