/*
 * Talks to the market's in-app billing service and matches its later answers to the requests that
 * caused them. Each request type subclasses BillingRequest and only builds its bundle in
 * sendRequest; runRequest decides whether to send now or queue and bind. A request whose answer
 * arrives later is kept in sSentRequests under its request id until handleCommand sees the
 * matching RESPONSE_CODE broadcast. An IN_APP_NOTIFY broadcast starts GET_PURCHASE_INFORMATION.
 * The PURCHASE_STATE_CHANGED broadcast that follows is checked by Security, reported through
 * ResponseHandler, and then acknowledged with CONFIRM_NOTIFICATIONS.
 */
package com.bz.bige.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Client of the market's billing service. Requests wait until the service is bound, then go out
 * through its one binder call. Answers come back as broadcasts, which BillingReceiver hands to
 * handleCommand.
 *
 * The binding and the sent requests are static, so the BillingService that BillingReceiver makes
 * for a broadcast finds the requests that the store's BillingService sent.
 */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";

	/**
	 * Shared by every instance. It is null before the first connection, after a disconnect, after
	 * unbind, and after a RemoteException, and runRequest then binds again.
	 */
	private static IMarketBillingService sService = null;
	/**
	 * Requests made before the binding completes, in arrival order. onServiceConnected drains it.
	 */
	private static final LinkedList<BillingRequest> sPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Keyed by the id that sendRequest returned. An entry leaves the map only when a RESPONSE_CODE
	 * broadcast carries that id, and requests that returned BILLING_RESPONSE_INVALID_REQUEST_ID
	 * are never added.
	 */
	private static final HashMap<Long, BillingRequest> sSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * Must be set through setContext before any request runs, because makeRequestBundle and
	 * bindToMarketBillingService both read it.
	 */
	private Context mContext = null;

	abstract class BillingRequest {
		/**
		 * Sends the request now if the service is bound, or queues it and binds. False when the
		 * service cannot be bound.
		 */
		boolean runRequest() {
			if (sService != null) {
				run();
				return true;
			}
			// A true result only means the bind has started, so the request waits in the queue
			// until onServiceConnected runs it.
			if (bindToMarketBillingService()) {
				sPendingRequests.add(this);
				return true;
			}
			return false;
		}

		void run() {
			try {
				long requestId = sendRequest();
				if (requestId != Consts.BILLING_RESPONSE_INVALID_REQUEST_ID) {
					sSentRequests.put(requestId, this);
				}
			} catch (RemoteException e) {
				// Dropping the dead binder makes the next runRequest rebind instead of calling it
				// again. The failed request itself is not retried or queued.
				Log.e(TAG, "billing service crashed " + e);
				sService = null;
			}
		}

		Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, Consts.BILLING_API_VERSION);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		/**
		 * Returns the request id that the answer's RESPONSE_CODE broadcast will carry, or
		 * BILLING_RESPONSE_INVALID_REQUEST_ID when none will come.
		 */
		abstract long sendRequest() throws RemoteException;

		void responseCodeReceived(Consts.ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		private final String mItemType;

		CheckBillingSupported(String itemType) {
			mItemType = itemType;
		}

		@Override
		long sendRequest() throws RemoteException {
			Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
			// The answer comes back synchronously in the returned bundle. Only code 0, RESULT_OK,
			// counts as supported, and the invalid id is returned because no broadcast will
			// follow.
			Bundle response = sService.sendBillingRequest(request);
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal(), mItemType);
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		private final String mItemType;
		private final String mDeveloperPayload;

		RequestPurchase(String productId, String itemType, String developerPayload) {
			mProductId = productId;
			mItemType = itemType;
			mDeveloperPayload = developerPayload;
		}

		/**
		 * An answer without a purchase page is passed on at once with its response code.
		 */
		@Override
		long sendRequest() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mItemType);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			Bundle response = sService.sendBillingRequest(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// No purchase page means the service refused at once. For example, code 4 becomes
			// RESULT_ITEM_UNAVAILABLE and goes straight to the observer.
			if (pendingIntent == null) {
				responseCodeReceived(Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			// When the bundle has no REQUEST_ID, the default of -1 keeps the request out of
			// sSentRequests even though the purchase page was opened.
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			// This reaches the observer either directly from sendRequest or later from
			// handleCommand, so both paths give the same callback.
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Named by PurchaseObserver.onRestoreTransactionsResponse. No restore is ever requested.
	 */
	public class RestoreTransactions {
	}

	class GetPurchaseInformation extends BillingRequest {
		private final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		long sendRequest() throws RemoteException {
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			// Security records the nonce, and verifyPurchase later rejects signed data that does
			// not carry it.
			request.putLong(Consts.BILLING_REQUEST_NONCE, Security.generateNonce());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			Bundle response = sService.sendBillingRequest(request);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	class ConfirmNotifications extends BillingRequest {
		private final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		long sendRequest() throws RemoteException {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			Bundle response = sService.sendBillingRequest(request);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported(String itemType) {
		return new CheckBillingSupported(itemType).runRequest();
	}

	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		return new RequestPurchase(productId, itemType, developerPayload).runRequest();
	}

	/**
	 * Handles a broadcast from the market.
	 */
	public void handleCommand(Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "handleCommand " + action);
		if (Consts.ACTION_NOTIFY.equals(action)) {
			String notifyId = intent.getStringExtra(Consts.NOTIFICATION_ID);
			// Each notify broadcast carries one id, so one GET_PURCHASE_INFORMATION is sent per
			// broadcast.
			new GetPurchaseInformation(new String[] { notifyId }).runRequest();
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
					intent.getStringExtra(Consts.INAPP_SIGNATURE));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// A missing id defaults to -1, which is never a key in sSentRequests. A missing code
			// defaults to RESULT_ERROR.
			long requestId = intent.getLongExtra(Consts.INAPP_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			int responseCode = intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal());
			// remove rather than get, so a repeated broadcast for the same id reaches the request
			// only once.
			BillingRequest request = sSentRequests.remove(requestId);
			if (request != null) {
				request.responseCodeReceived(Consts.ResponseCode.valueOf(responseCode));
			}
		}
	}

	/**
	 * Only verified orders are passed on, and then confirmed to the market.
	 */
	private void purchaseStateChanged(String signedData, String signature) {
		ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
		// Data that fails verification is neither reported nor confirmed, so the market can send
		// it again.
		if (purchases == null) {
			return;
		}
		ArrayList<String> notifyIds = new ArrayList<String>();
		for (Security.VerifiedPurchase purchase : purchases) {
			// Orders without a notification id are still reported but are left out of the
			// confirmation.
			if (purchase.notificationId != null) {
				notifyIds.add(purchase.notificationId);
			}
			ResponseHandler.purchaseResponse(purchase.purchaseState, purchase.productId, purchase.purchaseTime,
					purchase.developerPayload);
		}
		if (!notifyIds.isEmpty()) {
			new ConfirmNotifications(notifyIds.toArray(new String[notifyIds.size()])).runRequest();
		}
	}

	private boolean bindToMarketBillingService() {
		try {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(Consts.MARKET_PACKAGE);
			// The explicit package keeps the bind to the market app. A SecurityException from
			// binding is turned into a false return.
			return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(TAG, "bind error " + e);
		}
		return false;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d(TAG, "billing service connected");
		sService = IMarketBillingService.asInterface(service);
		BillingRequest request;
		// poll removes each request before it runs, so each queued request is sent once, in the
		// order it was queued.
		while ((request = sPendingRequests.poll()) != null) {
			request.run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "billing service disconnected");
		sService = null;
	}

	public void unbind() {
		try {
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			// not bound by this instance
		}
		// Cleared even when this instance did not hold the binding, so later requests on any
		// instance will bind again.
		sService = null;
	}
}
