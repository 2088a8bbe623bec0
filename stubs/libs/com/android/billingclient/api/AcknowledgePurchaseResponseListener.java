// Stand-in for Play Billing 2.x AcknowledgePurchaseResponseListener (no Play service here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
