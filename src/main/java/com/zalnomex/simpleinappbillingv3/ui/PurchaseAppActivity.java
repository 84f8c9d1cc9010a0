/*
 * Headless activity that runs one purchase: billing set-up, then the purchase flow for the
 * full-version SKU, then finish with the outcome. Each path sets its result before finish, so the
 * starting activity's onActivityResult gets RESULT_OK with the data or RESULT_CANCELED.
 */
package com.zalnomex.simpleinappbillingv3.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.zalnomex.simpleinappbillingv3.AppProperties;
import com.zalnomex.simpleinappbillingv3.domain.items.FullAppVersion;

/**
 * Buys the full version through the billing client, and finishes with RESULT_OK and the purchase
 * data under "INAPP_PURCHASE_DATA" when it went through, RESULT_CANCELED otherwise.
 */
public class PurchaseAppActivity extends Activity {

	private String tag = "PurchaseAppActivity";
	private IabHelper billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtained here and disposed in onDestroy, so it lives as long as this activity.
		billingHelper = IabHelper.getInstance(this, AppProperties.BASE_64_KEY);
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					billingHelper.launchPurchaseFlow(PurchaseAppActivity.this, FullAppVersion.SKU,
							new IabHelper.OnIabPurchaseFinishedListener() {
								public void onIabPurchaseFinished(IabResult result, String purchaseData) {
									Log.d(tag, "purchase finished: " + result);
									if (result.isSuccess()) {
										setResult(RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData));
									} else {
										setResult(RESULT_CANCELED);
									}
									finish();
								}
							});
				} else {
					Log.d(tag, "billing set-up failed: " + result);
					// A failed set-up ends the activity at once as cancelled, without starting the
					// purchase flow.
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		billingHelper.dispose();
	}
}
