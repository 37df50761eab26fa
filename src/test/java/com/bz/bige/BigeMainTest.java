/*
 * Drives the launcher activity through its life cycle and input events and checks the native calls
 * it makes. Hosted supplies the running activity, the recorded calls, and helpers that wait on the
 * main looper or the GL thread. Most checks either read the argument of the last call with a given
 * name, or wait with host.await for a call that the GL thread makes later.
 */
package com.bz.bige;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.stubs.BigeHost;
import com.bz.bige.stubs.ShadowBigeJNI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class BigeMainTest extends Hosted {
	@Test
	public void startHandsTheEngineItsObjectsInOrder() {
		// The first seven recorded calls must come in this exact order. nativeSetAnalytics comes
		// after them because the launcher creates the tracker after the store.
		assertEquals(Arrays.asList("nativeSetOesRoot", "navtiveOnCreate", "nativeSetAndroidFile", "nativeSetSoundManager",
				"nativeSetArchiveDir", "nativeSetVersion", "nativeSetStoreKitManager"), names().subList(0, 7));
		assertEquals(host.activity.getFilesDir().getPath(), arg("nativeSetArchiveDir"));
		assertEquals("1.0", arg("nativeSetVersion"));
		assertSame(BigeMain.mStoreKitManager, arg("nativeSetStoreKitManager"));
		assertSame(host.activity.mAnalytics, arg("nativeSetAnalytics"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNotEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void framesFollowTheSurface() throws Exception {
		host.showSurface(320, 240);
		List<String> names = names();
		// The expected calls are found relative to nativeSetTexture, so calls made before the
		// surface existed do not shift the expected positions.
		int texture = names.indexOf("nativeSetTexture");
		assertTrue(texture >= 0);
		assertEquals(Arrays.asList("nativeOnSurfaceCreated", "nativeResize", "nativeInit"), names.subList(texture + 1, texture + 4));
		assertTrue((Float) arg("nativeUpdate") > 0 && (Float) arg("nativeRender") > 0);
		clear();
		// A resize of an existing surface reports the new width but must not initialise the engine
		// a second time.
		host.view.surfaceChanged(host.view.getHolder(), 0, 640, 480);
		assertEquals(640, host.await("nativeResize").args[0]);
		host.await("nativeRender");
		assertFalse(names().contains("nativeInit"));
	}

	@Test
	public void pauseAndResumeReachTheEngineTheMusicAndTheWakeLock() throws Exception {
		MediaPlayer[] player = new MediaPlayer[1];
		// The listener keeps the MediaPlayer that makeSound creates, so the test can check whether
		// the music is actually playing.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		bzSoundManager sound = arg("nativeSetSoundManager");
		sound.playSound(sound.makeSound("m", "tune", "mp3"));
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		host.controller.pause();
		assertFalse(player[0].isPlaying() || wakeLock.isHeld());
		assertTrue(host.await("nativeOnPause").thread.startsWith("GLThread"));
		host.controller.resume();
		assertTrue(player[0].isPlaying() && wakeLock.isHeld());
		assertTrue(host.await("nativeOnResume").thread.startsWith("GLThread"));

		host.controller.pause();
		// While the keyguard restricts input, resuming leaves the music off until the
		// ACTION_USER_PRESENT broadcast arrives.
		shadowOf((KeyguardManager) host.activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		host.controller.resume();
		assertFalse(player[0].isPlaying());
		Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
		host.activity.sendBroadcast(unlock);
		idle();
		assertTrue(player[0].isPlaying());
		host.controller.pause().resume().pause().resume();
		// After several pause and resume cycles, exactly one unlock receiver must be registered.
		assertEquals(1, shadowOf(host.activity.getApplication()).getReceiversForIntent(unlock).size());
		host.controller.pause().stop().destroy();
		assertTrue(shadowOf(host.activity.getApplication()).getReceiversForIntent(unlock).isEmpty());
		assertFalse(wakeLock.isHeld());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
		host.controller = null;
	}

	private AlertDialog pressBack() {
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	@Config(qualifiers = "ko")
	public void backKeyAsksInKorean() {
		// With the ko qualifier, the dialog text comes from the Korean resources.
		assertEquals("종료하시겠습니까?", shadowOf(pressBack()).getMessage());
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		AlertDialog dialog = pressBack();
		assertEquals("Will you quit?", shadowOf(dialog).getMessage());
		// Showing the quit dialog pauses the engine on the GL thread, before any button is
		// pressed.
		assertTrue(host.await("nativeOnPause").thread.startsWith("GLThread"));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(host.activity.isFinishing());
		pressBack().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(host.activity.isFinishing());
	}

	private void touch(int action, float... xy) {
		// xy holds x,y pairs, so each pair becomes one pointer whose id is its index.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		host.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchesReachTheEngineWithTheirRules() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		// 0x105 is ACTION_POINTER_DOWN (5) with pointer index 1 in bits 8 to 15, so the second
		// finger goes down.
		touch(0x105, 1, 1, 5, 5);
		touch(MotionEvent.ACTION_MOVE, 2, 2, 6, 6);
		touch(0x006, 2, 2, 6, 6); // the first finger lifts: slot 0 follows the one still down
		touch(MotionEvent.ACTION_MOVE, 7, 7);
		touch(MotionEvent.ACTION_UP, 8, 8);
		touch(MotionEvent.ACTION_UP, 9, 9); // an up with no down gets a down first
		touch(MotionEvent.ACTION_CANCEL, 3, 3);
		// An empty task on the GL thread waits until every queued touch has reached the engine.
		onGl(() -> {});
		List<String> touches = new ArrayList<>();
		synchronized (ShadowBigeJNI.calls) {
			for (ShadowBigeJNI.Call call : ShadowBigeJNI.calls) {
				if (call.name.equals("nativeOnTouch")) {
					touches.add(Arrays.toString(call.args));
				}
			}
		}
		// Each entry reads as kind, slot, x, y, with kind 0 for down, 1 for move, 2 for up and 3
		// for cancel, as the sequence of actions above shows.
		assertEquals(Arrays.asList("[0, 0, 1.0, 1.0]", "[0, 1, 5.0, 5.0]", "[1, 0, 2.0, 2.0]", "[1, 1, 6.0, 6.0]",
				"[2, 1, 2.0, 2.0]", "[1, 0, 7.0, 7.0]", "[2, 0, 8.0, 8.0]", "[0, 0, 9.0, 9.0]", "[2, 0, 9.0, 9.0]",
				"[3, 0, 3.0, 3.0]"), touches);
	}

	@Test
	public void sensorReachesTheEngine() throws Exception {
		host.activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 1, 2, 3 }).setTimestamp(42).build());
		assertEquals("[1.0, 2.0, 3.0, 42]", Arrays.toString(host.await("nativeAccelerometer").args));
		// No accelerometer listener may be registered, so the reading above reached the engine
		// only through the direct call.
		assertTrue(shadowOf((SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}
}
