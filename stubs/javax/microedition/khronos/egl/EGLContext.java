package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stand-in for GL/EGL, the renderer and the device, ahead of android-all on the test class path:
 * Robolectric cannot load the native EGLImpl. getEGL() gives an EGL10 with one display and one
 * 8-bit RGB config with a 16-bit depth buffer; the context made current on a thread is that
 * thread's. A context's GL hands out fresh texture and framebuffer names, reports no error and a
 * complete framebuffer, and ignores the rest. Nothing is drawn.
 */
public abstract class EGLContext
{
	private static final AtomicInteger sNames = new AtomicInteger();
	private static final ThreadLocal<EGLContext> sCurrent = new ThreadLocal<EGLContext>();
	private static final EGLDisplay DISPLAY = new EGLDisplay() {};
	private static final EGLConfig CONFIG = new EGLConfig() {};

	private static final InvocationHandler HANDLER = new InvocationHandler()
	{
		public Object invoke(Object proxy, Method method, Object[] args)
		{
			String name = method.getName();
			if (name.startsWith("glGen") && args[1] instanceof int[])
			{
				for (int i = 0; i < (Integer) args[0]; i++)
				{
					((int[]) args[1])[(Integer) args[2] + i] = sNames.incrementAndGet();
				}
			}
			switch (name)
			{
			case "eglGetDisplay":
				return DISPLAY;
			case "eglChooseConfig":
				if (args[2] != null && ((EGLConfig[]) args[2]).length > 0)
				{
					((EGLConfig[]) args[2])[0] = CONFIG;
				}
				((int[]) args[4])[0] = 1;
				return true;
			case "eglGetConfigAttrib":
				int attribute = (Integer) args[2];
				boolean rgb = attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE || attribute == EGL10.EGL_BLUE_SIZE;
				((int[]) args[3])[0] = rgb ? 8 : attribute == EGL10.EGL_DEPTH_SIZE ? 16 : 0;
				return true;
			case "eglCreateContext":
				return new Context();
			case "eglCreateWindowSurface":
			case "eglCreatePbufferSurface":
				return new EGLSurface() {};
			case "eglMakeCurrent":
				sCurrent.set((EGLContext) args[3]);
				return true;
			case "eglGetCurrentContext":
				return sCurrent.get() == null ? EGL10.EGL_NO_CONTEXT : sCurrent.get();
			case "eglGetError":
				return EGL10.EGL_SUCCESS;
			case "glGetString":
				return "";
			case "glCheckFramebufferStatusOES":
				return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
			}
			Class<?> type = method.getReturnType();
			return type == boolean.class ? Boolean.TRUE : type == int.class ? Integer.valueOf(0) : null;
		}
	};

	private static final EGL EGL_INSTANCE = (EGL) proxy(EGL10.class);

	private static Object proxy(Class<?>... interfaces)
	{
		return Proxy.newProxyInstance(EGLContext.class.getClassLoader(), interfaces, HANDLER);
	}

	private static class Context extends EGLContext
	{
		private final GL mGL = (GL) proxy(GL10.class, GL11ExtensionPack.class);

		public GL getGL()
		{
			return mGL;
		}
	}

	public static EGL getEGL()
	{
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
