/*
 * Each shadowed native method passes its name and boxed arguments to record, which builds a Call
 * that captures the caller's thread name when it is created, prints it, and appends it, under the
 * list's own lock, to the static calls list that BigeHost and the tests search, iterate and clear;
 * none of these methods returns anything to the Java side.
 */
package com.bz.bige.stubs;

import com.bz.bige.bigeJNI;
import com.bz.bige.bzAndroidFile;
import com.bz.bige.bzOesRoot;
import com.bz.bige.bzStoreKitManager;
import com.bz.bige.bzTexture;
import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.track.bzAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine "bigeLib": a Robolectric shadow of bigeJNI, registered for every
 * run in robolectric.properties. It replaces the static block that loads the library, and records
 * and prints each call with its arguments and thread. The engine's own work (scenes, drawing, game
 * rules) is not done.
 */
@Implements(bigeJNI.class)
public class ShadowBigeJNI
{
	public static class Call
	{
		public final String name;
		public final Object[] args;
		public final String thread = Thread.currentThread().getName();

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			return name + Arrays.toString(args) + " on " + thread;
		}
	}

	/**
	 * Every call since the last clear, oldest first. Lock it to iterate.
	 */
	public static final List<Call> calls = new ArrayList<Call>();

	private static void record(String name, Object... args)
	{
		Call call = new Call(name, args);
		System.out.println("engine <- " + call);
		synchronized (calls)
		{
			calls.add(call);
		}
	}

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static void nativeSetTexture(bzTexture _texture)
	{
		record("nativeSetTexture", _texture);
	}

	@Implementation
	protected static void nativeSetArchiveDir(String dir)
	{
		record("nativeSetArchiveDir", dir);
	}

	@Implementation
	protected static void nativeInit()
	{
		record("nativeInit");
	}

	@Implementation
	protected static void navtiveOnCreate()
	{
		record("navtiveOnCreate");
	}

	@Implementation
	protected static void nativeResize(int width, int height)
	{
		record("nativeResize", width, height);
	}

	@Implementation
	protected static void nativeRender(float tick)
	{
		record("nativeRender", tick);
	}

	@Implementation
	protected static void nativeUpdate(float tick)
	{
		record("nativeUpdate", tick);
	}

	@Implementation
	protected static void nativeOnTouch(int event, int index, float x, float y)
	{
		record("nativeOnTouch", event, index, x, y);
	}

	@Implementation
	protected static void nativeSetOesRoot(bzOesRoot oesRoot)
	{
		record("nativeSetOesRoot", oesRoot);
	}

	@Implementation
	protected static void nativeSetAndroidFile(bzAndroidFile androidFile)
	{
		record("nativeSetAndroidFile", androidFile);
	}

	@Implementation
	protected static void nativeSetAnalytics(bzAnalytics analytics)
	{
		record("nativeSetAnalytics", analytics);
	}

	@Implementation
	protected static void nativeAccelerometer(float x, float y, float z, long timestamp)
	{
		record("nativeAccelerometer", x, y, z, timestamp);
	}

	@Implementation
	protected static void nativeOnSurfaceCreated()
	{
		record("nativeOnSurfaceCreated");
	}

	@Implementation
	protected static void nativeSetSoundManager(bzSoundManager soundManager)
	{
		record("nativeSetSoundManager", soundManager);
	}

	@Implementation
	protected static void nativeSoundPlayEnded(String file)
	{
		record("nativeSoundPlayEnded", file);
	}

	@Implementation
	protected static void nativeOnPause()
	{
		record("nativeOnPause");
	}

	@Implementation
	protected static void nativeOnResume()
	{
		record("nativeOnResume");
	}

	@Implementation
	protected static void nativeOnCallRing()
	{
		record("nativeOnCallRing");
	}

	@Implementation
	protected static void nativeOnCallIdle()
	{
		record("nativeOnCallIdle");
	}

	@Implementation
	protected static void nativeOnClickDialogBox(int id, int selected)
	{
		record("nativeOnClickDialogBox", id, selected);
	}

	@Implementation
	protected static void nativeSetVersion(String version)
	{
		record("nativeSetVersion", version);
	}

	@Implementation
	protected static void nativeSetStoreKitManager(bzStoreKitManager storeKitManager)
	{
		record("nativeSetStoreKitManager", storeKitManager);
	}

	@Implementation
	protected static void nativeOnPurchaseStateChange(int state, String productID, int qty)
	{
		record("nativeOnPurchaseStateChange", state, productID, qty);
	}

	@Implementation
	protected static void nativeOnPurchaseError(String errorMsg, int storeKitResult, String errorCode, String errorDetails, int cpiGiftToken, int quantity)
	{
		record("nativeOnPurchaseError", errorMsg, storeKitResult, errorCode, errorDetails, cpiGiftToken, quantity);
	}

	@Implementation
	protected static void nativeCPIGift(int qty, String productID, String transactionID)
	{
		record("nativeCPIGift", qty, productID, transactionID);
	}
}
