package com.bz.bige.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.bz.bige.billing.IMarketBillingService;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the market app's in-app billing service (protocol version 2): the binder that the
 * host hands to whoever binds its BIND intent. It answers the requests and sends its asynchronous
 * answers as broadcasts to the calling package.
 *
 * It answers unpaid: billing is supported, and a purchase request is accepted, then ends with
 * RESULT_USER_CANCELED. Only a test's own call to pay(key) makes purchases go through: then it
 * sends IN_APP_NOTIFY, and answers GET_PURCHASE_INFORMATION with a PURCHASE_STATE_CHANGED whose
 * data is signed with that key.
 */
public class MarketBillingService extends Binder implements IMarketBillingService
{
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private final Context mContext;
	private PrivateKey mPayKey = null;
	private long mNextRequestId = 1;
	/** notification id to product id, until confirmed */
	private final HashMap<String, String> mNotifications = new HashMap<String, String>();

	public MarketBillingService(Context context)
	{
		mContext = context;
		attachInterface(this, DESCRIPTOR);
	}

	public void pay(PrivateKey key)
	{
		mPayKey = key;
	}

	@Override
	public IBinder asBinder()
	{
		return this;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request)
	{
		Bundle response = new Bundle();
		String pkg = request.getString("PACKAGE_NAME");
		String method = request.getInt("API_VERSION") == 2 && pkg != null ? request.getString("BILLING_REQUEST") : "";
		long requestId = mNextRequestId++;
		int code = RESULT_OK;
		switch (method)
		{
		case "CHECK_BILLING_SUPPORTED":
			break;
		case "REQUEST_PURCHASE":
			Intent page = new Intent("com.android.vending.billing.PURCHASE");
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(mContext, 0, page, PendingIntent.FLAG_IMMUTABLE));
			response.putLong("REQUEST_ID", requestId);
			if (mPayKey == null)
			{
				respond(pkg, requestId, RESULT_USER_CANCELED);
				break;
			}
			respond(pkg, requestId, RESULT_OK);
			String notificationId = "notify-" + requestId;
			mNotifications.put(notificationId, request.getString("ITEM_ID"));
			send(pkg, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
			break;
		case "GET_PURCHASE_INFORMATION":
			response.putLong("REQUEST_ID", requestId);
			send(pkg, purchaseStateChanged(pkg, request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS")));
			respond(pkg, requestId, RESULT_OK);
			break;
		case "CONFIRM_NOTIFICATIONS":
			for (String id : request.getStringArray("NOTIFY_IDS"))
			{
				mNotifications.remove(id);
			}
			response.putLong("REQUEST_ID", requestId);
			respond(pkg, requestId, RESULT_OK);
			break;
		default:
			code = RESULT_DEVELOPER_ERROR;
		}
		response.putInt("RESPONSE_CODE", code);
		return response;
	}

	private void respond(String pkg, long requestId, int code)
	{
		send(pkg, new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId).putExtra("response_code", code));
	}

	private void send(String pkg, Intent intent)
	{
		mContext.sendBroadcast(intent.setPackage(pkg));
	}

	/**
	 * The orders of the notifications asked for, signed with the pay key.
	 */
	private Intent purchaseStateChanged(String pkg, long nonce, String[] notifyIds)
	{
		try
		{
			JSONArray orders = new JSONArray();
			for (String id : notifyIds)
			{
				orders.put(new JSONObject().put("notificationId", id).put("orderId", "order-" + id).put("packageName", pkg)
						.put("productId", mNotifications.get(id)).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0));
			}
			String data = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(mPayKey);
			signature.update(data.getBytes("UTF-8"));
			return new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", data)
					.putExtra("inapp_signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
