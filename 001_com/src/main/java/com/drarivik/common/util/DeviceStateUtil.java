package com.drarivik.common.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

/**
 * Device-state check for scheduled background prompts: whether they should hold back now.
 */
public class DeviceStateUtil {

	/** Held back while the screen is off or locked, or while a call is going on. */
	public static boolean shouldSuppress(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return !pm.isInteractive() || km.isKeyguardLocked() || am.getMode() == AudioManager.MODE_IN_CALL;
	}
}
