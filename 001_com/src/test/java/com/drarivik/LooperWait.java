package com.drarivik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.keepalive.TransparentActivity;

import org.robolectric.RuntimeEnvironment;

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

	/**
	 * The next screen the app started, or null, passing over the daemon's keep-alive screen: where the
	 * manifest's services are bound for real, the daemon starts in the app's one process and opens
	 * TransparentActivity at a moment of its own.
	 */
	public static Intent nextStarted() {
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && TransparentActivity.class.getName().equals(next.getComponent().getClassName()));
		return next;
	}

	/** Waits (at most 10 s) until nothing listens on the port of this machine any more. */
	public static boolean awaitClosed(int port) throws Exception {
		return await(() -> {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
				return false;
			} catch (java.io.IOException e) {
				return true;
			}
		});
	}
}
