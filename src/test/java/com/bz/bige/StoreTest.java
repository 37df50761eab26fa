package com.bz.bige;

import static org.junit.Assert.*;

import android.util.Base64;

import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.stubs.BigeHost;
import com.bz.bige.stubs.ShadowBigeJNI;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Test;

public class StoreTest extends Hosted {
	@Test
	public void billingIsSupportedOnceTheMarketAnswers() {
		idle();
		assertTrue(BigeMain.mStoreKitManager.isCanUseStore());
	}

	@Test
	public void anUnpaidPurchaseReachesTheEngineAsCanceled() throws Exception {
		assertTrue(BigeMain.mStoreKitManager.requestPurchase("gem"));
		ShadowBigeJNI.Call error = host.await("nativeOnPurchaseError");
		assertEquals("[gem, 0, request purchase returned RESULT_USER_CANCELED, , 1, 0]", Arrays.toString(error.args));
		assertTrue(error.thread.startsWith("GLThread"));
	}

	private static String key(KeyPair keys) {
		// The X.509 encoding of the public key as Base64 text; DEFAULT inserts line breaks.
		return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
	}

	@Test
	public void aPaidPurchaseReachesTheEngineOnlyWithTheMatchingKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		host.market.pay(keys.getPrivate());
		// Neither no key nor another pair's key may let a nativeOnPurchaseStateChange through,
		// even after the main looper and the GL thread have had a turn.
		for (String wrongKey : new String[] { null, key(generator.generateKeyPair()) }) {
			bzStoreKitManagerAndroid.setPublicyKey(wrongKey);
			BigeMain.mStoreKitManager.requestPurchase("gem");
			idle();
			onGl(() -> {});
			assertNull(BigeHost.last("nativeOnPurchaseStateChange"));
		}
		bzStoreKitManagerAndroid.setPublicyKey(key(keys));
		BigeMain.mStoreKitManager.requestPurchase("gem");
		assertEquals("[0, gem, 1]", Arrays.toString(host.await("nativeOnPurchaseStateChange").args));
		assertNull(BigeHost.last("nativeOnPurchaseError"));
	}
}
