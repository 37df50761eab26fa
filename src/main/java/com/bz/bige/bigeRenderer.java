/*
 * Renders on the GL thread. Surface creation hands native code one bzTexture and notifies it. Each
 * resize reaches native code, and the first also runs nativeInit. Every frame sleeps until
 * animationInterval has passed since the last frame, then updates and renders with the elapsed
 * seconds.
 */
package com.bz.bige;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class bigeRenderer implements GLSurfaceView.Renderer
{
	public bzTexture texture = null;

	private static final long NANOSECONDS_PER_SECOND = 1000000000;
	private static final long NANOSECONDS_PER_MILLISECOND = 1000000;
	/**
	 * Defaults to 50,000,000 ns (20 fps) until setFps is called.
	 */
	private long animationInterval = NANOSECONDS_PER_SECOND / 20;
	private long last = System.nanoTime();
	private boolean isInited = false;

	public void setFps(int fps)
	{
		// For example, setFps(25) gives 1.0 / 25 * 1e9 = 40,000,000 ns.
		this.animationInterval = (long)(1.0 / fps * NANOSECONDS_PER_SECOND);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		Log.e("extensions", extensions);

		last = System.nanoTime();

		// Created once per renderer, so a recreated surface reuses the same texture object.
		if(texture == null)
		{
			texture = new bzTexture();
			bigeJNI.nativeSetTexture(texture);
		}

		bigeJNI.nativeOnSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		Log.e("", "onSurfaceChanged " + this.isInited + "w=" + w +",h="+h) ;
		bigeJNI.nativeResize(w, h);
		if(this.isInited == false)
		{
			bigeJNI.nativeInit();
			this.isInited = true;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		long now = System.nanoTime();
		long interval = now - this.last;
		// Waits out the rest of the frame interval that setFps asked for.
		if (interval < animationInterval)
		{
			try
			{
				Thread.sleep((animationInterval - interval) / NANOSECONDS_PER_MILLISECOND);
			}
			catch (InterruptedException e)
			{
			}
			now = System.nanoTime();
			interval = now - this.last;
		}
		this.last = now;

		// elapsed time in seconds
		float tick = interval * 0.001f / NANOSECONDS_PER_MILLISECOND;

		bigeJNI.nativeUpdate(tick);
		bigeJNI.nativeRender(tick);
	}
}
