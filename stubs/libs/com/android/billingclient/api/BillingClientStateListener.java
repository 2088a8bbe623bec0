// Stand-in for Play Billing 2.x BillingClientStateListener (no Play service here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingSetupFinished(BillingResult billingResult);

	void onBillingServiceDisconnected();
}
