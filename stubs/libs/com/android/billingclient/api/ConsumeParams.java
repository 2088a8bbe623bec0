// Stand-in for Play Billing 2.x ConsumeParams (no Play service here).
package com.android.billingclient.api;

public final class ConsumeParams {
	String purchaseToken;
	String developerPayload;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final ConsumeParams mParams = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken) {
			mParams.purchaseToken = purchaseToken;
			return this;
		}

		public Builder setDeveloperPayload(String developerPayload) {
			mParams.developerPayload = developerPayload;
			return this;
		}

		/**
		 * Builds without a purchase token, unlike Play Billing, which throws.
		 */
		public ConsumeParams build() {
			return mParams;
		}
	}
}
