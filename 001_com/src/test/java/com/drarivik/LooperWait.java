package com.drarivik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** For tests: runs the main looper until a condition holds. */
public final class LooperWait {
	private LooperWait() {
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	public static boolean await(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
