package com.bz.bige.track;

import android.util.Log;

/**
 * The engine's tracker. Native code gets it through bigeJNI.nativeSetAnalytics, and BigeMain ends
 * it in onDestroy.
 */
public class bzAnalytics {
	public void onDestory() {
		Log.i("bzAnalytics", "onDestory");
	}
}
