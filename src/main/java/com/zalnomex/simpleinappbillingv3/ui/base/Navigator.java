/*
 * Starts PurchaseAppActivity for a result from the given activity, so the purchase outcome returns
 * to that activity under REQUEST_PURCHASE_APP; navigate() makes a new Navigator on each call.
 */
package com.zalnomex.simpleinappbillingv3.ui.base;

import android.app.Activity;
import android.content.Intent;

import com.zalnomex.simpleinappbillingv3.ui.PurchaseAppActivity;

public class Navigator {

	// MainActivity.onActivityResult handles the purchase under this request code
	public static final int REQUEST_PURCHASE_APP = 2012;

	private final Activity activity;

	public Navigator(Activity activity) {
		this.activity = activity;
	}

	public void toPurchaseAppActivityForResult() {
		activity.startActivityForResult(new Intent(activity, PurchaseAppActivity.class), REQUEST_PURCHASE_APP);
	}
}
