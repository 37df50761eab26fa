package com.bz.bige.stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Part of the GL/EGL stand-in: Robolectric's runner, but with javax.microedition.khronos.opengles.GL
 * taken from the class path like every other javax class. Robolectric's sandbox loads that one
 * interface itself, so code in the sandbox could not call EGLContext.getGL() (a loader constraint
 * violation), and the GL of the stand-in EGLContext would not be the GL that bzTexture sees.
 */
public class BigeTestRunner extends RobolectricTestRunner
{
	public BigeTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
				b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
				b.packagesToNotInstrument, b.classesToNotInstrumentRegex)
		{
			@Override
			public boolean shouldAcquire(String name)
			{
				return !name.equals("javax.microedition.khronos.opengles.GL") && super.shouldAcquire(name);
			}
		};
	}
}
