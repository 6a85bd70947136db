package com.drarivik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * The start command (see README): starts the app as Android does under Robolectric, which creates the
 * manifest's Application, launches each launcher activity of the manifest and prints what its screen
 * shows, the kind and text of each visible view.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		boolean shown = false;
		for (ResolveInfo info : launchers) {
			shown |= show(info.activityInfo.name);
		}
		if (!shown) {
			// No launcher is built yet: the first screen of the manifest that is.
			for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
							PackageManager.GET_ACTIVITIES).activities) {
				if (show(info.name)) {
					break;
				}
			}
		}
	}

	private static boolean show(String name) {
		Class<?> cls;
		try {
			cls = Class.forName(name);
		} catch (ClassNotFoundException e) {
			System.out.println("(not built: " + name + ")");
			return false;
		}
		Activity activity;
		try {
			activity = Robolectric.buildActivity(cls.asSubclass(Activity.class),
					new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), name))
					.setup().get();
		} catch (RuntimeException e) {
			System.out.println("(fails to start: " + name + ": " + e + ")");
			return false;
		}
		System.out.println("== Screen: " + name);
		print(activity.getWindow().getDecorView(), "");
		// A launcher that hands on to another screen at once: show the one it started.
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			show(next.getComponent().getClassName());
		}
		return true;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
