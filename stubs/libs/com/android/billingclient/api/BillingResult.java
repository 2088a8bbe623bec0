// Stand-in for Play Billing 2.x BillingResult (no Play service here).
package com.android.billingclient.api;

public final class BillingResult {
	private final int mResponseCode;
	private final String mDebugMessage;

	BillingResult(int responseCode, String debugMessage) {
		mResponseCode = responseCode;
		mDebugMessage = debugMessage;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getDebugMessage() {
		return mDebugMessage;
	}
}
