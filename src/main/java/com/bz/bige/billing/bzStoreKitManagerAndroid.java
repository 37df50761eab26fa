/*
 * Connects the engine's store interface to the Android in-app billing service. initStoreKit builds
 * a Handler, a purchase observer and a BillingService tied to the activity, registers the observer
 * with ResponseHandler and records whether "inapp" billing is supported. requestPurchase hands an
 * SKU to the service, and results come back through the observer. The observer logs each result
 * and, for completed purchases and for cancelled or failed requests, queues a call into native
 * code on the GL thread through bigeJNI. initStoreKit must run before onDestroy or
 * requestPurchase, since both dereference the service it creates.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.bzStoreKitManager;

public class bzStoreKitManagerAndroid extends bzStoreKitManager {
	final static String TAG = "bzStoreKitManagerAndroid";
	private Activity mActivity = null;
	private BillingService mBillingService = null;
	private StoreKitPurchaseObserver mPurchaseObserver = null;
	private Handler mHandler = null;
	private boolean mIsSupportStoreKit = false;

	public bzStoreKitManagerAndroid(BigeMain appMain, GLSurfaceView glView) {
		super(appMain, glView);

		mActivity = appMain;
		Log.d(TAG, "bzStoreKitManagerAndroid");
	}

	/**
	 * Writes a static field on Security, so it can be called before any manager exists and is seen
	 * by every user of that class.
	 */
	public static void setPublicyKey(String publicKey) {
		Security.base64EncodedPublicKey = publicKey;
	}

	@Override
	public void initStoreKit() {
		Log.i(TAG, "initStoreKit");

		// Handler() binds to the calling thread's Looper, so initStoreKit must be called on a
		// thread that has one.
		mHandler = new Handler();
		mPurchaseObserver = new StoreKitPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(mActivity);
		ResponseHandler.register(mPurchaseObserver);

		// This is only the starting value: the observer's onBillingSupported can overwrite it
		// later.
		mIsSupportStoreKit = mBillingService.checkBillingSupported("inapp");
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		// Registers again on each start, pairing with the unregister in onDestroy.
		ResponseHandler.register(mPurchaseObserver);
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		ResponseHandler.unregister(mPurchaseObserver);
		mBillingService.unbind();
	}

	@Override
	public boolean isCanUseStore() {
		Log.d(TAG, "bzStoreKitManager.isCanUseStore " + mIsSupportStoreKit);
		return mIsSupportStoreKit;
	}

	@Override
	public boolean requestPurchase(String sku) {
		Log.i(TAG, "bzStoreKitManager.requestPurchase " + sku);
		// Passes the "inapp" type and an empty developer payload. The boolean only reports this
		// call; the purchase outcome arrives later through the observer's callbacks.
		boolean ret = mBillingService.requestPurchase(sku, "inapp", "");
		Log.i(TAG, "bzStoreKitManager.requestPurchase " + sku + " " + ret);
		return ret;
	}

	/**
	 * The _itemId, _quantity and _responseCode fields copy values from the latest callback so that
	 * the queued Runnables can read them later on the GL thread. Each Runnable sees whatever the
	 * most recent callback wrote when it runs.
	 */
	private class StoreKitPurchaseObserver extends PurchaseObserver {
		private String _itemId;
		private Consts.ResponseCode _responseCode;
		private int _quantity;

		public StoreKitPurchaseObserver(Handler handler) {
			super(mActivity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			Log.i(TAG, "StoreKitPurchaseObserver supported = " + supported + ", type=" + type);
			
			mIsSupportStoreKit = supported;
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload) {
			_itemId = itemId;
			_quantity = quantity; 
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
			// When a payload is present, it is appended to the log on a new tab-indented line.
			if (developerPayload == null) {
				logProductActivity(itemId, purchaseState.toString());
			} else {
				logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
			}

			// Only PURCHASED reaches native code, with 0 as the first argument. Every other state
			// is only logged.
			switch (purchaseState) {
			case PURCHASED:
				mGLview.queueEvent(new Runnable() {
					public void run() {
						bigeJNI.nativeOnPurchaseStateChange(0, _itemId, _quantity);
					}
				});				
				break;
			default:
				break;
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			_responseCode = responseCode;
			_itemId = request.mProductId;
			Log.i(TAG, "onRequestPurchaseResponse [" + request.mProductId + "]: " + responseCode);
			// RESULT_OK only logs; the bought item is reported through onPurchaseStateChange.
			// Cancellation and every other code both call nativeOnPurchaseError and differ only in
			// their log text.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
				logProductActivity(request.mProductId, "sending purchase request");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.e(TAG, "user canceled purchase");
				logProductActivity(request.mProductId, "dismissed purchase dialog");
				
				mGLview.queueEvent(new Runnable() {
					public void run() {
						// ordinal() is the enum's declaration position, so the native side depends
						// on the order of Consts.ResponseCode. _quantity is the one from the last
						// onPurchaseStateChange, or 0 if none has arrived yet.
						bigeJNI.nativeOnPurchaseError(_itemId, _quantity, "request purchase returned " + _responseCode, "", _responseCode.ordinal(), 0); 
					}
				});						
			} else {
				Log.e(TAG, "purchase failed");
				logProductActivity(request.mProductId, "request purchase returned " + responseCode);

				mGLview.queueEvent(new Runnable() {
					public void run() {
						bigeJNI.nativeOnPurchaseError(_itemId, _quantity, "request purchase returned " + _responseCode, "", _responseCode.ordinal(), 0); 
					}
				});			
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// Restore results are only logged; nothing is sent to native code.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "completed RestoreTransactions request");				
			} else {
				Log.e(TAG, "RestoreTransactions error: " + responseCode);
			}			
		}
	}
    /**
     * Logs under the tag "INFO" in the form "[product] activity".
     */
    private void logProductActivity(String product, String activity) {
        Log.i("INFO", "[" + product + "] " + activity);
    }
}
