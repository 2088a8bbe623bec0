// Stand-in for Play Billing 2.x PurchaseHistoryRecord (no Play service here).
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
	private final String mOriginalJson, mSignature, mPurchaseToken, mDeveloperPayload;

	PurchaseHistoryRecord(String originalJson, String signature, String purchaseToken, String developerPayload) {
		mOriginalJson = originalJson;
		mSignature = signature;
		mPurchaseToken = purchaseToken;
		mDeveloperPayload = developerPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	/**
	 * Returns the token given to the constructor; Play Billing reads it from the purchase JSON.
	 */
	public String getPurchaseToken() {
		return mPurchaseToken;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
