// Stand-in for Play Billing 2.x AcknowledgePurchaseParams (no Play service here).
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
	String purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final AcknowledgePurchaseParams mParams = new AcknowledgePurchaseParams();

		public Builder setPurchaseToken(String purchaseToken) {
			mParams.purchaseToken = purchaseToken;
			return this;
		}

		/**
		 * No purchase-token check here, unlike Play Billing, which throws.
		 */
		public AcknowledgePurchaseParams build() {
			return mParams;
		}
	}
}
