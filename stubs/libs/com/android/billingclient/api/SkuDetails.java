// Stand-in for Play Billing 2.x SkuDetails (no Play service here).
package com.android.billingclient.api;

public final class SkuDetails {
	private final String mSku;

	/**
	 * Takes the SKU itself; Play Billing's public constructor parses JSON.
	 */
	SkuDetails(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
