// Stand-in for the in-app billing helper (IabHelper): talks to no store. Set-up succeeds, the store
// lists one product (the full version) with a price, nothing is owned and a purchase fails, unless
// a test has let the store sell the full version. Answers come later on the main thread, as from
// a service connection.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalnomex.simpleinappbillingv3.domain.items.FullAppVersion;

public class IabHelper {
	private static boolean sellsFullVersion;
	private static boolean ownsFullVersion;

	private String tag = "IabHelper";
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, String purchaseData);
	}

	public static IabHelper getInstance(Context context, String base64Key) {
		return new IabHelper();
	}

	/**
	 * For tests only: lets the store sell the full version (or not). Each call also forgets an
	 * earlier purchase, so a test starts from a store where nothing is owned.
	 */
	public static void setSellsFullVersion(boolean sells) {
		sellsFullVersion = sells;
		ownsFullVersion = false;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Setup always reports success here, whereas the real helper first binds the
				// billing service and can report failure.
				listener.onIabSetupFinished(new IabResult(true, "Setup successful"));
			}
		});
	}

	public String getPrice(String sku) {
		return FullAppVersion.SKU.equals(sku) ? "1.99 €" : null;
	}

	public boolean isOwnedFullVersion() {
		return ownsFullVersion;
	}

	public void dispose() {
		Log.d(tag, "dispose()");
	}

	public void launchPurchaseFlow(Activity act, final String sku, final OnIabPurchaseFinishedListener listener) {
		final boolean sold = sellsFullVersion && FullAppVersion.SKU.equals(sku);
		Log.d(tag, "launchPurchaseFlow " + sku + ", sold: " + sold);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (sold) {
					ownsFullVersion = true;
					listener.onIabPurchaseFinished(new IabResult(true, "Purchase successful"),
							"{\"productId\":\"" + sku + "\",\"purchaseState\":0}");
				} else
					listener.onIabPurchaseFinished(new IabResult(false, "Item unavailable"), null);
			}
		});
	}
}
