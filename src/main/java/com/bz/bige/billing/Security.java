package com.bz.bige.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the market's signed purchase data against the app's public key, and the nonce that
 * GET_PURCHASE_INFORMATION sent.
 */
public class Security {
	private static final String TAG = "Security";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The app's public key from the market, base64 X.509. Set by
	 * bzStoreKitManagerAndroid.setPublicyKey. While it is null no purchase is trusted.
	 */
	public static String base64EncodedPublicKey = null;

	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

	public static class VerifiedPurchase {
		public Consts.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public long purchaseTime;
		public String developerPayload;
	}

	public static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);
		return nonce;
	}

	/**
	 * Returns the orders in signedData, or null when the key is missing, the signature does not
	 * match, the data cannot be read or its nonce was not sent by this app.
	 */
	public static synchronized ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		if (signedData == null || base64EncodedPublicKey == null || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "no key, data or signature: purchase not verified");
			return null;
		}
		try {
			PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64EncodedPublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.e(TAG, "signature does not match data");
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "verify error " + e);
			return null;
		}

		ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
		try {
			JSONObject json = new JSONObject(signedData);
			if (!sKnownNonces.remove(json.optLong("nonce"))) {
				Log.e(TAG, "unknown nonce");
				return null;
			}
			JSONArray orders = json.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				VerifiedPurchase purchase = new VerifiedPurchase();
				purchase.purchaseState = Consts.PurchaseState.valueOf(order.getInt("purchaseState"));
				purchase.notificationId = order.has("notificationId") ? order.getString("notificationId") : null;
				purchase.productId = order.getString("productId");
				purchase.purchaseTime = order.getLong("purchaseTime");
				purchase.developerPayload = order.has("developerPayload") ? order.getString("developerPayload") : null;
				purchases.add(purchase);
			}
		} catch (JSONException e) {
			Log.e(TAG, "bad purchase data " + e);
			return null;
		}
		return purchases;
	}
}
