package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for Android's EGLContextImpl, ahead of android-all on the test class path. EGL10's
 * EGL_NO_CONTEXT is one, and the real one makes a GLImpl whose native class init Robolectric
 * cannot run. Like EGL_NO_CONTEXT, it has no GL.
 */
public class EGLContextImpl extends EGLContext
{
	public EGLContextImpl(long context)
	{
	}

	public GL getGL()
	{
		return null;
	}
}
