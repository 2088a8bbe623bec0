// Stand-in for Play Billing 2.x BillingFlowParams (no Play service here).
package com.android.billingclient.api;

public final class BillingFlowParams {
	SkuDetails skuDetails;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final BillingFlowParams mParams = new BillingFlowParams();

		public Builder setSkuDetails(SkuDetails skuDetails) {
			mParams.skuDetails = skuDetails;
			return this;
		}

		public BillingFlowParams build() {
			return mParams;
		}
	}
}
