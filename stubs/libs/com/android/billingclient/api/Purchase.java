// Stand-in for Play Billing 2.x Purchase (no Play service here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Built only by tests (see BillingClient.setTestPurchase): a completed purchase described by its Play JSON. */
public final class Purchase {
	public interface PurchaseState {
		int PURCHASED = 1;
	}

	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;

	public Purchase(String originalJson, String signature) throws JSONException {
		mOriginalJson = originalJson;
		mSignature = signature;
		mJson = new JSONObject(originalJson);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSku() {
		return mJson.optString("productId");
	}

	public String getPurchaseToken() {
		return mJson.optString("purchaseToken");
	}

	public String getDeveloperPayload() {
		return mJson.optString("developerPayload");
	}

	public boolean isAcknowledged() {
		return mJson.optBoolean("acknowledged");
	}

	/**
	 * Always PURCHASED; Play Billing reads the JSON and can report PENDING.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}
}
