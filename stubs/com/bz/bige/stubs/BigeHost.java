package com.bz.bige.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;

import com.bz.bige.BigeLauncher;
import com.bz.bige.R;
import com.bz.bige.bigeGLSurfaceView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the Android host's part, under Robolectric, as a JUnit rule. Before a run it hands
 * MarketBillingService to the market's BIND intent, tells the media player that every track lasts
 * a second, and creates, starts and resumes the launcher Activity. After it, it pauses, stops and
 * destroys the Activity, and with it Robolectric ends the GL thread.
 */
public class BigeHost extends ExternalResource
{
	public ActivityController<BigeLauncher> controller;
	public BigeLauncher activity;
	public bigeGLSurfaceView view;
	public MarketBillingService market;

	@Override
	protected void before()
	{
		synchronized (ShadowBigeJNI.calls)
		{
			ShadowBigeJNI.calls.clear();
		}
		Application app = RuntimeEnvironment.getApplication();
		market = new MarketBillingService(app);
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider()
		{
			public ShadowMediaPlayer.MediaInfo get(DataSource source)
			{
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		controller = Robolectric.buildActivity(BigeLauncher.class).setup();
		activity = controller.get();
		view = (bigeGLSurfaceView) activity.findViewById(R.id.glview);
	}

	/**
	 * Brings up the GL surface at this size, and waits for the first frame.
	 */
	public void showSurface(int width, int height) throws InterruptedException
	{
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, width, height);
		await("nativeRender");
	}

	/**
	 * The engine's latest call of this name, or null.
	 */
	public static ShadowBigeJNI.Call last(String name)
	{
		synchronized (ShadowBigeJNI.calls)
		{
			for (int i = ShadowBigeJNI.calls.size() - 1; i >= 0; i--)
			{
				if (ShadowBigeJNI.calls.get(i).name.equals(name))
				{
					return ShadowBigeJNI.calls.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Runs the main looper until the engine has got a call of this name, for 5 s at most.
	 */
	public ShadowBigeJNI.Call await(String name) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			ShadowBigeJNI.Call call = last(name);
			if (call != null)
			{
				return call;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the engine never got " + name);
	}

	@Override
	protected void after()
	{
		if (controller != null)
		{
			controller.pause().stop().destroy();
		}
	}
}
