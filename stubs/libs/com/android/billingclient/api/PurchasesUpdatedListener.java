// Stand-in for Play Billing 2.x PurchasesUpdatedListener (no Play service here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
