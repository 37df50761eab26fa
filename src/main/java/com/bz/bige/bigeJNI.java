/*
 * Declares the JNI bridge into the bigeLib native library, which loads when the class is first
 * used. The calls hand Java helpers and paths to native code, drive the lifecycle (create, init,
 * resize, update and render, pause and resume), and forward input: touch, accelerometer and dialog
 * clicks. Others report sound endings and purchase results.
 */
package com.bz.bige;

import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.track.bzAnalytics;

public class bigeJNI
{
	public static native void nativeSetTexture(bzTexture _texture);
	public static native void nativeSetArchiveDir(String dir);

	public static native void nativeInit();

	public static native void navtiveOnCreate();
	public static native void nativeResize(int width, int height);
	public static native void nativeRender(float tick);
	public static native void nativeUpdate(float tick);
	/**
	 * As sent by bigeGLSurfaceView, event is 0 down, 1 move, 2 up or 3 cancel, and index is 0 or
	 * 1.
	 */
	public static native void nativeOnTouch(int event, int index, float x, float y);
	public static native void nativeSetOesRoot(bzOesRoot oesRoot);
	public static native void nativeSetAndroidFile(bzAndroidFile androidFile);
	public static native void nativeSetAnalytics(bzAnalytics analytics);
	public static native void nativeAccelerometer(float x, float y, float z, long timestamp);
	public static native void nativeOnSurfaceCreated();
	public static native void nativeSetSoundManager(bzSoundManager soundManager);
	public static native void nativeSoundPlayEnded(String file);
	public static native void nativeOnPause();
	public static native void nativeOnResume();
	public static native void nativeOnCallRing();
	public static native void nativeOnCallIdle();
	/**
	 * selected is 1 for the OK button and 0 for cancel, as the dialog listeners send them.
	 */
	public static native void nativeOnClickDialogBox(int id, int selected);
	public static native void nativeSetVersion(String version);
	public static native void nativeSetStoreKitManager(bzStoreKitManager storeKitManager);
	public static native void nativeOnPurchaseStateChange(int state, String productID, int qty);
	public static native void nativeOnPurchaseError(String errorMsg, int storeKitResult, String errorCode, String errorDetails, int cpiGiftToken, int quantity);
	public static native void nativeCPIGift(int qty, String productID, String transactionID);

	static
	{
		// If the library cannot be loaded, class initialization fails and no native method here
		// can be called.
		System.loadLibrary("bigeLib");
	}
}
