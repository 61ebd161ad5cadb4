// Stand-in for the in-app billing helper's IabHelper: setup, inventory and purchases.
// No store can be reached, so nothing is ever paid for: setup succeeds, the inventory owns
// nothing and every purchase fails. The one seam is the protected isPaid(sku), which only a
// subclass can change; results are handed to listeners at once, on the caller's thread.
package com.lantazo.gos.core.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
		}
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		List<String> owned = new ArrayList<>();
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (isPaid(sku)) owned.add(sku);
			}
		}
		return new Inventory(owned);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (listener == null) return;
		if (isPaid(sku)) {
			listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Purchase successful."), new Purchase());
		} else {
			listener.onIabPurchaseFinished(new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing unavailable."), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void flagEndAsync() {
	}

	public void dispose() {
	}

	/**
	 * Whether the user owns sku. Always false here; only test code overrides it.
	 */
	protected boolean isPaid(String sku) {
		return false;
	}

	public interface OnIabSetupFinishedListener {

		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {

		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
}
