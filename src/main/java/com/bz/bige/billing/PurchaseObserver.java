/*
 * Base class that receives the results of billing requests. ResponseHandler calls the
 * package-private post methods from whatever thread BillingService runs on. Each post method
 * captures its arguments in a Runnable and posts it to mHandler, so the abstract callbacks run on
 * the handler's thread. startBuyPageActivity is different: it launches the purchase page directly
 * on the caller's thread and needs the activity given here.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the billing answers that ResponseHandler passes on. Each callback runs on the thread of
 * the Handler given here.
 */
public abstract class PurchaseObserver {
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	/**
	 * Opens the market's purchase page from the activity.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// The flag masks, flag values and extra flags are all 0, so the market's intent is
			// sent unchanged. A failure is only logged, and the observer gets no callback for it.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("PurchaseObserver", "error starting purchase page " + e);
		}
	}

	void postBillingSupported(final boolean supported, final String type) {
		// The arguments are final so the posted Runnable can carry them to the handler's thread.
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported, type);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	/**
	 * The request is passed along so the subclass can read mProductId and tell which purchase this
	 * code answers.
	 */
	void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
}
