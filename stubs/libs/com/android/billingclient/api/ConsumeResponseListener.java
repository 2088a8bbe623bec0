// Stand-in for Play Billing 2.x ConsumeResponseListener (no Play service here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
