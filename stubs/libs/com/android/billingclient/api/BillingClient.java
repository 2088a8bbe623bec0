// Stand-in for Play Billing 2.x BillingClient (no Play service here).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects at once and describes each requested SKU, but nothing is ever bought or found:
 * launchBillingFlow answers USER_CANCELED, unless a test has set a purchase with setTestPurchase.
 * Every answer is delivered on the main looper.
 */
public class BillingClient {

	public interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public interface SkuType {
		String INAPP = "inapp";
		String SUBS = "subs";
	}

	public interface FeatureType {
		String SUBSCRIPTIONS = "subscriptions";
	}

	private static Purchase sTestPurchase;

	/** Test hook only: the next launchBillingFlow (of any client) reports this purchase as OK, then the hook clears. */
	public static void setTestPurchase(Purchase purchase) {
		sTestPurchase = purchase;
	}

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener mListener;

	private BillingClient(PurchasesUpdatedListener listener) {
		mListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener mListener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			// Builds with no context, listener or enablePendingPurchases check, unlike Play
			// Billing 2.x, whose build throws when any is missing.
			return new BillingClient(mListener);
		}
	}

	private static BillingResult ok() {
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void startConnection(final BillingClientStateListener listener) {
		mMain.post(new Runnable() {
			public void run() {
				listener.onBillingSetupFinished(ok());
			}
		});
	}

	public BillingResult isFeatureSupported(String feature) {
		// Every feature is reported supported.
		return ok();
	}

	public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
		final List<SkuDetails> list = new ArrayList<SkuDetails>();
		for (String sku : params.skusList) list.add(new SkuDetails(sku));
		mMain.post(new Runnable() {
			public void run() {
				listener.onSkuDetailsResponse(ok(), list);
			}
		});
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		final Purchase purchase = sTestPurchase;
		sTestPurchase = null;
		mMain.post(new Runnable() {
			public void run() {
				if (mListener == null) return;
				if (purchase != null) mListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
				else mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not bought"), null);
			}
		});
		return ok();
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		mMain.post(new Runnable() {
			public void run() {
				listener.onAcknowledgePurchaseResponse(ok());
			}
		});
	}

	public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
		mMain.post(new Runnable() {
			public void run() {
				listener.onConsumeResponse(ok(), params.purchaseToken);
			}
		});
	}

	public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
		mMain.post(new Runnable() {
			public void run() {
				// Purchase history is always empty.
				listener.onPurchaseHistoryResponse(ok(), new ArrayList<PurchaseHistoryRecord>());
			}
		});
	}
}
