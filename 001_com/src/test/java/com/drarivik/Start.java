package com.drarivik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start command (see README): starts the app as Android does under Robolectric, which creates the
 * manifest's Application, launches each launcher activity of the manifest and prints what its screen
 * shows, the kind and text of each visible view.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
		for (ResolveInfo info : launchers) {
			String name = info.activityInfo.name;
			Activity activity = Robolectric.buildActivity(forName(name).asSubclass(Activity.class),
					new Intent(main).setClassName(info.activityInfo.packageName, name)).setup().get();
			// A launcher that hands on to another screen at once: show the one on top.
			Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
			System.out.println("== Screen: " + name);
			print(activity.getWindow().getDecorView(), "");
			if (next != null && next.getComponent() != null) {
				System.out.println("== Started next: " + next.getComponent().getClassName());
				Activity second = Robolectric.buildActivity(forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				print(second.getWindow().getDecorView(), "");
			}
		}
	}

	private static Class<?> forName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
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
