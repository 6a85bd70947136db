package com.drarivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlelio.ShadowKmqClient;
import com.norlelio.ShadowKmqServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the app as a phone does under Robolectric, which creates the
 * manifest's Application, launches each launcher activity of the manifest and prints what its screen
 * shows, the kind and text of each visible view. The app runs from its own package (with its assets,
 * so the PC plug-in loads), with the manifest's services bound for real, libkmq's stand-in, and
 * mounted storage with free space. With -Dstart.seconds=N it keeps running N seconds after that,
 * its main looper and clock going, and shows the screens that its screens start meanwhile.
 */
@RunWith(Start.AppRunner.class)
@Config(instrumentedPackages = "com.norlelio", shadows = {ShadowKmqClient.class, ShadowKmqServer.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
	/** The screens shown, whose next started screens are shown in turn. */
	private static final List<Activity> screens = new ArrayList<Activity>();

	@Test
	public void start() throws Exception {
		// Set before the Application is created: its start binds the daemon and reads the storage.
		System.setProperty("robolectric.bindRealServices", "true");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 16 GB of 4 KB blocks, half of it free.
		ShadowStatFs.registerStats("/", 4000000, 2000000, 2000000);
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		System.out.println("Application: " + app.getClass().getName());
		boolean shown = false;
		for (ResolveInfo info : launchers) {
			shown |= show(info.activityInfo.name);
		}
		if (!shown) {
			// No launcher is built yet: the first screen of the manifest that is.
			for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_ACTIVITIES).activities) {
				if (show(info.name)) {
					break;
				}
			}
		}
		keepRunning(Long.getLong("start.seconds", 0));
		System.clearProperty("robolectric.bindRealServices");
	}

	/**
	 * Runs the main looper for the given seconds, its clock following the wall clock, and shows each
	 * screen that a shown screen starts.
	 */
	private static void keepRunning(long seconds) throws InterruptedException {
		if (seconds > 0) {
			System.out.println("== Running " + seconds + " s");
		}
		long last = System.currentTimeMillis();
		long end = last + TimeUnit.SECONDS.toMillis(seconds);
		while (last < end) {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(now - last, TimeUnit.MILLISECONDS);
			last = now;
			for (Activity activity : new ArrayList<Activity>(screens)) {
				showNext(activity);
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
		screens.add(activity);
		// A launcher that hands on to another screen at once: show the one it started.
		showNext(activity);
		return true;
	}

	private static void showNext(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			show(next.getComponent().getClassName());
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

	/** Robolectric with the app's own package, which carries its assets, in place of the tests' one. */
	public static class AppRunner extends RobolectricTestRunner {
		public AppRunner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Properties getBuildSystemApiProperties() {
			Properties properties = new Properties();
			properties.putAll(super.getBuildSystemApiProperties());
			properties.setProperty("android_resource_apk", properties.getProperty("android_resource_apk")
					.replace("resources.ap_", "ShouJiKongService.ap_"));
			return properties;
		}
	}
}
