package com.bz.bige;

import android.os.Bundle;

import com.bz.bige.billing.bzStoreKitManagerAndroid;
import com.bz.bige.track.bzAnalytics;

/**
 * The launcher Activity: BigeMain with this project's layout, and the Android store and the
 * tracker handed to native code.
 */
public class BigeLauncher extends BigeMain
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		contendViewId = R.layout.main;
		glViewId = R.id.glview;
		super.onCreate(savedInstanceState);

		mStoreKitManager = new bzStoreKitManagerAndroid(this, mGLView);
		mStoreKitManager.initStoreKit();
		bigeJNI.nativeSetStoreKitManager(mStoreKitManager);

		mAnalytics = new bzAnalytics();
		bigeJNI.nativeSetAnalytics(mAnalytics);
	}
}
