/*
 * Checks the services that the engine calls back into through the objects the launcher hands it:
 * message boxes, device facts, vibration and URLs, HTTP and downloads, asset files, textures,
 * sounds and frame pacing. Each test takes an object from the argument of its recorded native set
 * call. Work that the engine does on its own thread runs through onGl. Results that the main
 * thread posts appear only after idle runs the main looper, and results sent back to the engine
 * are read from the recorded native calls.
 */
package com.bz.bige;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bz.bige.sound.bzSoundManager;
import com.bz.bige.stubs.BigeHost;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ServicesTest extends Hosted {
	private int showMessageBox(String cancel) throws Exception {
		int[] id = new int[1];
		// The engine calls this from the GL thread, so it runs there, and the id it returns is
		// what later clicks report.
		onGl(() -> id[0] = ((bzOesRoot) arg("nativeSetOesRoot")).showMessageBox("T", "m", "OK", cancel));
		// The dialog is posted to the main thread, so it must not exist until the looper runs.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle();
		return id[0];
	}

	private Object[] click(int button) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
		// Resetting the shadow lets the next showMessageBox check again that no dialog exists
		// before it runs the looper.
		ShadowAlertDialog.reset();
		// Waits for the click's callback, which is queued on the GL thread, to reach the engine.
		onGl(() -> {});
		assertTrue(BigeHost.last("nativeOnClickDialogBox").thread.startsWith("GLThread"));
		return BigeHost.last("nativeOnClickDialogBox").args;
	}

	@Test
	public void messageBoxesAnswerTheEngineWithTheirId() throws Exception {
		int first = showMessageBox("Cancel");
		// A positive click reports 1 with the box's id, and a negative click reports 0.
		assertArrayEquals(new Object[] { first, 1 }, click(AlertDialog.BUTTON_POSITIVE));
		int second = showMessageBox("No");
		assertNotEquals(first, second);
		assertArrayEquals(new Object[] { second, 0 }, click(AlertDialog.BUTTON_NEGATIVE));
		showMessageBox("");
		// An empty cancel label hides the negative button.
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		ShadowDialog.getShownDialogs().clear();
		onGl(() -> {
			((bzOesRoot) arg("nativeSetOesRoot")).showMessageBox("T", "first", "OK", "No");
			((bzOesRoot) arg("nativeSetOesRoot")).showMessageBox("T", "second", "OK", "No");
		});
		idle();
		List<String> shown = new ArrayList<>();
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown.add(shadowOf((AlertDialog) dialog).getMessage().toString());
		}
		// Two boxes requested in a row are shown in the order they were requested.
		assertEquals(Arrays.asList("first", "second"), shown);
	}

	@Test
	public void deviceFactsComeFromTheDevice() {
		bzOesRoot root = arg("nativeSetOesRoot");
		Configuration config = host.activity.getResources().getConfiguration();
		Locale[] locales = { Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, Locale.JAPANESE, Locale.KOREA };
		// Both Chinese locales are told apart: simplified gives zh-Hans and traditional gives
		// plain zh.
		String[] codes = { "zh-Hans", "zh", "ja", "ko" };
		for (int i = 0; i < locales.length; i++) {
			config.locale = locales[i];
			assertEquals(codes[i], root.getCountryCode());
		}
		assertFalse(root.isTablet());
		config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Only the screen layout size decides isTablet: normal gives false and
		// SCREENLAYOUT_SIZE_LARGE gives true.
		assertTrue(root.isTablet());

		TelephonyManager telephony = (TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperatorName("Op");
		for (int type : new int[] { TelephonyManager.PHONE_TYPE_GSM, TelephonyManager.PHONE_TYPE_CDMA, TelephonyManager.PHONE_TYPE_NONE, TelephonyManager.PHONE_TYPE_SIP }) {
			shadowOf(telephony).setPhoneType(type);
			// The operator name is returned only for PHONE_TYPE_GSM (1) and PHONE_TYPE_CDMA (2).
			// Types 0 (none) and 3 (SIP) give an empty string.
			assertEquals(type < 3 && type > 0 ? "Op" : "", root.getNetworkOperatorName());
		}
		shadowOf(telephony).setDeviceId("dev-1");
		shadowOf(telephony).setLine1Number("010-1");
		ShadowBuild.setDevice("dv");
		ShadowBuild.setModel("md");
		assertEquals("dev-1 010-1 dv md 35", root.getDeviceID() + " " + root.getPhoneNumber() + " " + root.getDeviceName() + " "
				+ root.getDeviceModel() + " " + root.getAndroidOsVersion());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 12345;
		shadowOf((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(12345, root.getAvailMem());
	}

	@Test
	public void vibrateAndOpenUrl() {
		bzOesRoot root = arg("nativeSetOesRoot");
		root.vibrate();
		// A vibration lasts 300 milliseconds.
		assertEquals(300, shadowOf((Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		root.openUrl("http://example.com/x");
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://example.com/x", intent.getAction() + " " + intent.getDataString());
	}

	@Test
	public void httpGetAndDownloadFromLoopback() throws Exception {
		// Port 0 asks for a free port. The handler echoes the request path as the body and answers
		// 404 for /missing.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		bzOesRoot root = arg("nativeSetOesRoot");
		try {
			assertEquals("/ping", root.connectHttpServerAndReceiveStringViaGet(url + "/ping"));
			assertTrue(root.downloadFileFromUrlWrapper(url + "/file", "got.bin"));
			assertEquals("/file", new String(Files.readAllBytes(new File(host.activity.getFilesDir(), "got.bin").toPath())));
			// A name that climbs out of the files directory is refused, and nothing is written
			// there.
			assertFalse(root.downloadFileFromUrlWrapper(url + "/file", "../x"));
			assertFalse(new File(host.activity.getFilesDir(), "../x").exists());
			assertFalse(root.downloadFileFromUrlWrapper(url + "/missing", "missing"));
		} finally {
			server.stop(0);
		}
		// Once the server has stopped, a failed GET returns an empty string, not null.
		assertEquals("", root.connectHttpServerAndReceiveStringViaGet(url + "/ping"));
	}

	@Test
	public void assetsAreReadWhole() {
		bzAndroidFile file = arg("nativeSetAndroidFile");
		assertTrue(file.isExistAssetFile("hello.txt"));
		assertEquals("hello asset\n", new String(file.getFileData("hello.txt")));
		// getFileSize reports the size of the last read: 12 bytes for the 11 characters of "hello
		// asset" plus the newline, and -1 after a failed read.
		assertEquals(12, file.getFileSize());
		assertFalse(file.isExistAssetFile("nope.txt"));
		assertNull(file.getFileData("nope.txt"));
		assertEquals(-1, file.getFileSize());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void texturesArePaddedToPowersOfTwo() throws Exception {
		host.showSurface(64, 64);
		bzTexture texture = arg("nativeSetTexture");
		// saved.png exists only in the files directory, so the second load below, with its other
		// flag pair, has to read it from there.
		Files.write(new File(host.activity.getFilesDir(), "saved.png").toPath(), ((bzAndroidFile) arg("nativeSetAndroidFile")).getFileData("red.png"));
		List<String> made = new ArrayList<>();
		Runnable size = () -> made.add(texture.getImageWidth() + "x" + texture.getImageHeight() + " in " + texture.getWidth() + "x"
				+ texture.getHeight() + (texture.getTextureId() > 0 ? "" : " with no name"));
		onGl(() -> {
			texture.createFromImageFile("red.png", false, true);
			size.run();
			texture.createFromImageFile("saved.png", true, false);
			size.run();
			texture.createEmptyTexture(100, 30);
			size.run();
			texture.initText("", 20, "hi", 100, 50, 2);
			size.run();
			texture.initRenderTexture(300, 200);
			size.run();
			texture.createFont("", 20);
		});
		// Each size is rounded up to a power of two: 5x3 becomes 8x4, 100x30 becomes 128x32, and
		// 300x200 becomes 512x512, with the render texture's image size padded as well.
		assertEquals(Arrays.asList("5x3 in 8x4", "5x3 in 8x4", "100x30 in 128x32", "100x50 in 128x64", "512x512 in 512x512"), made);
		int cellX = texture.getMaxTextSizeX(), cellY = texture.getMaxTextSizeY();
		// Glyph cell (1, 4) starts one cell across and four cells down, is one pixel shorter than
		// a cell, and the font texture is 16 cells wide rounded up to a power of two. For example,
		// a cell width of 20 gives highestOneBit(319) * 2 = 512.
		assertEquals(Arrays.asList(cellX, 4 * cellY, cellY - 1, Integer.highestOneBit(16 * cellX - 1) * 2),
				Arrays.asList(texture.getFontPosX(1, 4), texture.getFontPosY(1, 4), texture.getFontSizeY(1, 4), texture.getWidth()));
		assertTrue(cellX > 5 && texture.getFontSizeX(1, 4) > 5 && texture.getFontSizeX(1, 4) < cellX && texture.getAlignHeight() < 0);
	}

	@Test
	public void aReloadedTextureDeletesWhatItMadeInThisContext() throws Exception {
		host.showSurface(64, 64);
		bzTexture texture = arg("nativeSetTexture");
		List<Integer> deleted = new ArrayList<>();
		int[] made = new int[3];
		onGl(() -> {
			texture.createEmptyTexture(8, 8);
			EGL10 egl = (EGL10) EGLContext.getEGL();
			GL gl = egl.eglGetCurrentContext().getGL();
			GL recording = (GL) Proxy.newProxyInstance(GL.class.getClassLoader(), new Class<?>[] { GL10.class, GL11ExtensionPack.class },
					(proxy, method, args) -> {
						// Only the first name of each delete call is recorded, and zero names are
						// ignored.
						if (method.getName().startsWith("glDelete") && ((int[]) args[1])[0] != 0) {
							deleted.add(((int[]) args[1])[0]);
						}
						return method.invoke(gl, args);
					});
			// Making a context current whose GL is the recording proxy puts every later GL call
			// through the recorder.
			egl.eglMakeCurrent(null, null, null, new EGLContext() {
				public GL getGL() {
					return recording;
				}
			});
			texture.createEmptyTexture(8, 8); // the first was made in a context that is gone
			made[0] = texture.getTextureId();
			texture.initRenderTexture(8, 8);
			made[1] = texture.getTextureId();
			made[2] = texture.getFrameBufferId();
			texture.initText("", 20, "hi", 16, 16, 0);
		});
		assertTrue(made[2] > 0);
		// Each reload deletes exactly what the previous call made in this context: the empty
		// texture, and then the render texture's texture and its frame buffer, in that order.
		assertEquals(Arrays.asList(made[0], made[1], made[2]), deleted);
	}

	@Test
	public void soundsPlayStopAndReportTheirEnd() throws Exception {
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		bzSoundManager sound = arg("nativeSetSoundManager");
		assertEquals(0, sound.makeSound("a", "tune", "wav"));
		int music = sound.makeSound("b", "tune", "mp3");
		assertEquals(1, music);
		// A wav file gets slot 0 and an mp3 gets slot 1. An ogg file is refused with -1 and takes
		// no slot.
		assertEquals(-1, sound.makeSound("c", "tune", "ogg"));
		sound.playSound(0);
		sound.stopSound(0);
		sound.playSound(music);
		assertTrue(player[0].isPlaying());
		sound.stopSound(music);
		assertFalse(player[0].isPlaying());
		// Stopping the music also rewinds it to position 0.
		assertEquals(0, player[0].getCurrentPosition());
	}

	@Test
	public void aTracksEndReachesTheEngine() throws Exception {
		bzSoundManager sound = arg("nativeSetSoundManager");
		int music = sound.makeSound("b", "tune", "mp3");
		sound.playSound(music);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		onGl(() -> {});
		// No end has been reported to the engine after the first play and two idle seconds.
		assertNull(BigeHost.last("nativeSoundPlayEnded"));
		sound.playSound(music);
		Thread.sleep(150);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals("tune", host.await("nativeSoundPlayEnded").args[0]);
	}

	@Test
	public void setFpsPacesTheFrames() throws Exception {
		host.showSurface(64, 64);
		((bzOesRoot) arg("nativeSetOesRoot")).setFps(5);
		host.await("nativeUpdate");
		clear();
		host.await("nativeUpdate");
		clear();
		// At 5 frames per second each frame should take 0.2 s, so the third update after setFps
		// must report at least 0.19 s. The two clears skip updates that may have started before
		// the new rate took effect.
		assertTrue((Float) host.await("nativeUpdate").args[0] >= 0.19f);
	}
}
