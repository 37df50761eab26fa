/*
 * Runs the native engine inside a full-screen activity. onCreate inflates the layout, finds the GL
 * view and passes bridge objects to native code through bigeJNI: the OES root, file access, sound
 * manager, archive directory and version name. It also takes a screen-bright wake lock. Lifecycle
 * callbacks queue nativeOnPause and nativeOnResume on the GL thread and pause or resume sound and
 * the wake lock. While the keyguard is up, resuming sound waits for UnlockReceiver. The Back key
 * pauses native code and asks for confirmation before ExitGame tears the process down.
 */
package com.bz.bige;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.track.bzAnalytics;

import java.io.File;
import java.util.List;

public class BigeMain extends Activity implements SensorEventListener
{
	/**
	 * Static, so it is shared by every instance; it stays -1 until setVendorType is called.
	 */
	private static int mVendorType = -1;

	public static int getVendorType()
	{
		return mVendorType;
	}

	public static void setVendorType(int _type)
	{
		mVendorType = _type;
	}

	/**
	 * Points at the most recently created activity, set first thing in onCreate.
	 */
	public static BigeMain bigeMain;
	protected GLSurfaceView mGLView = null;
	private SensorManager mSensorManager = null;
	private Sensor mAccelerometer = null;
	private PowerManager.WakeLock mWakeLock = null;

	private bzOesRoot mOesRoot = null;
	protected bzAnalytics mAnalytics = null;

	/**
	 * Both ids start at -1 and must hold real resource ids before onCreate runs, or setContentView
	 * and findViewById fail.
	 */
	protected int contendViewId = -1;
	protected int glViewId = -1;

	static AssetManager assetManager;

	private bzAndroidFile androidFile = null;
	// Media Player
	private bzSoundManager mSoundManager = null;
	/**
	 * Assigned outside this class; onStart, onStop and onDestroy call it with no null check, so it
	 * must be set before onStart.
	 */
	public static bzStoreKitManager mStoreKitManager = null;

	private UnlockReceiver unlockReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		bigeMain = this;

		Log.i("AppMain", "onCreate()");
		super.onCreate(savedInstanceState);

		// 去掉TITLE bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(contendViewId);

		// The view found under glViewId must be a bigeGLSurfaceView, or this cast throws.
		mGLView = (bigeGLSurfaceView) findViewById(glViewId);

		assetManager = getAssets();
		androidFile = new bzAndroidFile(assetManager);
		// The OES root reaches native code before navtiveOnCreate; file access and the sound
		// manager are handed over only after it.
		mOesRoot = new bzOesRoot(this, mGLView);
		bigeJNI.nativeSetOesRoot(mOesRoot);
		bigeJNI.navtiveOnCreate();

		bigeJNI.nativeSetAndroidFile(androidFile);
		this.mSoundManager = new bzSoundManager(mGLView);
		bigeJNI.nativeSetSoundManager(mSoundManager);

		File dir = getApplicationContext().getFilesDir();
		// A failed mkdirs is only logged, and the path is still passed to native code.
		if(!dir.exists())
		{
			if (!dir.mkdirs())
			{
				Log.e("DEBUG", "create " + dir.toString() + " fail!");
			}
		}

		bigeJNI.nativeSetArchiveDir(dir.toString());

		try
		{
			// If our own package cannot be looked up, the error is logged and native code gets no
			// version.
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			bigeJNI.nativeSetVersion(info.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("ERROR", "e=" + e.toString());
		}

		// Created and acquired once per activity; onPause, onResume and onDestroy then toggle it
		// by checking isHeld.
		if (mWakeLock == null)
		{
			PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakelock");
			mWakeLock.acquire();
		}

		Log.e("BigaMain","---------------------------------------------------------");
		Log.e("BigaMain","BigeConst.isDebug=" + BigeConst.isDebug);
		Log.e("BigaMain","Version=" + mOesRoot.getAndroidOsVersion() + "(" + android.os.Build.VERSION.RELEASE +")");
		Log.e("BigaMain","---------------------------------------------------------");
	}

	/**
	 * Leaving by Home drops the screen lock early; releasing a lock that is no longer held throws,
	 * which the catch absorbs.
	 */
	protected void onUserLeaveHint()
	{
        try
        {
			mWakeLock.release();
        }
        catch (Exception e)
        {
            Log.e("Exception in on menu", "exception on menu");
        }
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause()
	{
		Log.i("AppMain", "onPause()");
		// The native pause is queued on the GL thread before mGLView.onPause pauses the view.
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				bigeJNI.nativeOnPause();
			}
		});

		super.onPause();
		mGLView.onPause();

		mSoundManager.onPause();

		if (mWakeLock != null && mWakeLock.isHeld())
		{
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume()
	{
		Log.i("AppMain", "onResume()");
		super.onResume();
		mGLView.onResume();

		// With the screen still locked, sound stays paused until UnlockReceiver sees
		// ACTION_USER_PRESENT; otherwise it resumes here.
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode())
		{
			IntentFilter unlockReceiverfilter = new IntentFilter();
			unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
			// 实例化广播接收者
			// One at a time: a receiver from an earlier locked resume may still be waiting.
			if (unlockReceiver == null)
			{
				unlockReceiver = new UnlockReceiver();
				registerReceiver(unlockReceiver, unlockReceiverfilter);
			}
		}
		else
		{
			mSoundManager.onResume();
		}

		// The lock counts acquires, and onCreate already took it once.
		if (mWakeLock != null && !mWakeLock.isHeld())
		{
			mWakeLock.acquire();
		}

		// Native resume is queued only after mGLView.onResume has restarted the GL thread.
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				bigeJNI.nativeOnResume();
			}
		});
	}

	@Override
	protected void onStart()
	{
		Log.i("AppMain", "onStart()");
		mStoreKitManager.onStart();
		super.onStart();
	}

	@Override
	protected void onRestart()
	{
		Log.i("AppMain", "onRestart()");
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		Log.i("AppMain", "onStop()");
		mStoreKitManager.onStop();
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		Log.i("AppMain", "onDestroy()");
		mStoreKitManager.onDestroy();
		if(mSoundManager != null)
		{
			mSoundManager.onDestory();
		}
		if (mWakeLock != null && mWakeLock.isHeld())
		{
			mWakeLock.release();
		}
		// A receiver still waiting for the unlock goes with the activity.
		if (unlockReceiver != null)
		{
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}

		if(this.mAnalytics != null)
		{
			mAnalytics.onDestory();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.e("AppMain", "onConfigurationChanged="+newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Set when Back opens the dialog and cleared by either button; nothing shown reads it except
	 * the log line.
	 */
	private	boolean isBackTouched = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if(event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				Log.i("BigeMain", "BACK pressed");

				isBackTouched = true;
				// Native code is paused as soon as the dialog appears; the NO button does not
				// queue a resume.
				mGLView.queueEvent(new Runnable()
				{
					public void run()
					{
						bigeJNI.nativeOnPause();
					}
				});

				String message = null;
				String OK = null;
				String CANCEL = null;
				String title = null;
				String countryCode = mOesRoot.getCountryCode();

				Log.i("INFO", "back " + isBackTouched + " countryCode = [" + countryCode + "]");
				// The code "ko" selects the Korean texts, and any other code selects the English
				// ones.
				if(countryCode.equals("ko"))
				{
					message = "종료하시겠습니까?";
					OK = "예";
					CANCEL = "아니오";
					title = "종료";
				}
				else
				{
					message = "Will you quit?";
					OK = "YES";
					CANCEL = "NO";
					title = "QUIT";
				}
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
				alt_bld.setMessage(message);
				alt_bld.setPositiveButton(OK, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						isBackTouched = false;
						moveTaskToBack(true);
						ExitGame(0);
					}
				});
				alt_bld.setNegativeButton(CANCEL, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						isBackTouched = false;
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.setTitle(title);
				alert.show();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Stops every running service (of the first 100 listed) whose pid is this process, then
	 * finishes the activity and starts a thread that ends the package once it has gone to the
	 * background.
	 */
	public void ExitGame(int exitcode)
	{
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningServiceInfo> serviceList = am.getRunningServices(100);

		for (ActivityManager.RunningServiceInfo service : serviceList)
		{
			if (service.pid == android.os.Process.myPid())
			{
				Intent stop = new Intent();
				stop.setComponent(service.service);
				stopService(stop);
			}
		}

		finish();

		new Thread(new Runnable()
		{
			public void run()
			{
				ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
				String pkg = getApplicationInfo().processName;
				// The loop spins with no sleep; break only leaves the inner for, so polling goes
				// on after restartPackage is called.
				while (true)
				{
					List<RunningAppProcessInfo> apps = am.getRunningAppProcesses();
					for (RunningAppProcessInfo app: apps)
					{
						if(app.processName.equals(pkg))
						{
							// Larger importance values mean less important, so once the task is
							// moved back the process ranks at IMPORTANCE_BACKGROUND or above.
							if (app.importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
							{
								Log.e("BigeMain", "bye");
								am.restartPackage(BigeMain.this.getPackageName());
							}
							else
							{
								Thread.yield();
							}
							break;
						}
					}
				}
			}
		}).start();
	}

	/**
	 * super is not called, so nothing is saved, not even the view hierarchy's state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	}

	/**
	 * The queued runnable reads this field when it runs, not when it was queued, so it forwards
	 * the newest event.
	 */
	private SensorEvent _event;

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		this._event = event;
		mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				// values[0..2] are the x, y and z acceleration, and timestamp is in nanoseconds.
				bigeJNI.nativeAccelerometer(BigeMain.this._event.values[0], BigeMain.this._event.values[1], BigeMain.this._event.values[2],BigeMain.this._event.timestamp);
			}
		});

	}

	/**
	 * Runs on the main thread; on unlock it resumes sound once, then unregisters itself so the
	 * next locked resume can register a fresh receiver.
	 */
	private class UnlockReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				mSoundManager.onResume();
				if (unlockReceiver != null)
				{
					unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
				}
			}
		}
	}
}
