// Stand-in for the in-app billing helper's IabResult: whether a billing call succeeded, and why.
package com.android.vending.billing.util;

public class IabResult {
	private final boolean success;
	private final String message;

	/**
	 * It is built from a success flag, whereas the billing sample's IabResult takes a response
	 * code.
	 */
	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		return "IabResult: " + (success ? "success" : "failure") + ", " + message;
	}
}
