/*
 * Holds at most one PurchaseObserver in a static field and forwards each billing answer to it.
 * Every method synchronizes on the class, so registering, unregistering and forwarding never
 * interleave.
 */
package com.bz.bige.billing;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Passes BillingService's answers on to the registered PurchaseObserver. Answers that arrive while
 * none is registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// The field is cleared only when it still holds this observer, so an old observer cannot
		// remove one registered after it.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported, String type) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported, type);
		}
	}

	static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		if (sPurchaseObserver != null) {
			// Unlike the other answers, the purchase page opens on the calling thread, not through
			// the observer's Handler.
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	/**
	 * Each order of protocol version 2 is for one item.
	 */
	static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String productId,
			long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
		}
	}
}
