// Stand-in for Play Billing 2.x SkuDetailsParams (no Play service here).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play Billing, no getSkusList or getSkuType getters exist here.
 */
public final class SkuDetailsParams {
	List<String> skusList = new ArrayList<String>();
	String type;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private final SkuDetailsParams mParams = new SkuDetailsParams();

		public Builder setSkusList(List<String> skusList) {
			mParams.skusList = new ArrayList<String>(skusList);
			return this;
		}

		public Builder setType(String type) {
			mParams.type = type;
			return this;
		}

		public SkuDetailsParams build() {
			return mParams;
		}
	}
}
