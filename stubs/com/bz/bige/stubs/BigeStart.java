package com.bz.bige.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bz.bige.BigeMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, under Robolectric as the host: it launches the launcher Activity with the stand-ins,
 * brings up the GL surface so the renderer draws, delivers a touch and the back key, and prints what
 * the engine stand-in received. Run it with: mvn -q test -Dtest=BigeStart
 */
@RunWith(BigeTestRunner.class)
public class BigeStart
{
	@Rule
	public BigeHost host = new BigeHost();

	@Test
	public void start() throws Exception
	{
		host.showSurface(800, 480);

		host.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		host.view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
		host.await("nativeOnTouch");
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.await("nativeOnPause");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog on screen: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		System.out.println("store can be used: " + BigeMain.mStoreKitManager.isCanUseStore());
		int frames = 0;
		System.out.println("the engine received, in order, besides frames:");
		synchronized (ShadowBigeJNI.calls)
		{
			for (ShadowBigeJNI.Call call : ShadowBigeJNI.calls)
			{
				if (call.name.equals("nativeRender"))
				{
					frames++;
				}
				else if (!call.name.equals("nativeUpdate"))
				{
					System.out.println("  " + call);
				}
			}
		}
		System.out.println("and " + frames + " frames of nativeUpdate and nativeRender");
	}
}
