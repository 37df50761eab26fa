package com.bz.bige;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bz.bige.stubs.BigeHost;
import com.bz.bige.stubs.BigeTestRunner;
import com.bz.bige.stubs.ShadowBigeJNI;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.runner.RunWith;

/** The launcher Activity started by the host, and what the engine stand-in got from it. */
@RunWith(BigeTestRunner.class)
public abstract class Hosted {
	@Rule
	public BigeHost host = new BigeHost();

	@SuppressWarnings("unchecked")
	static <T> T arg(String name) {
		return (T) BigeHost.last(name).args[0];
	}

	static List<String> names() {
		List<String> names = new ArrayList<>();
		synchronized (ShadowBigeJNI.calls) {
			for (ShadowBigeJNI.Call call : ShadowBigeJNI.calls) {
				names.add(call.name);
			}
		}
		return names;
	}

	static void clear() {
		synchronized (ShadowBigeJNI.calls) {
			ShadowBigeJNI.calls.clear();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the task on the GL thread, where the engine calls from, and waits for it and all queued before. */
	void onGl(Runnable task) throws Exception {
		FutureTask<Void> future = new FutureTask<>(task, null);
		host.view.queueEvent(future);
		future.get(5, TimeUnit.SECONDS);
	}
}
