package com.drarivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): starts the app as a phone does under Robolectric, which creates the
 * manifest's Application, launches each launcher activity of the manifest and prints what its screen
 * shows, the kind and text of each visible view. The app runs from its own package (with its assets,
 * so the PC plug-in loads), with its services run as a phone runs them (PhoneServices), libkmq's
 * stand-in, and mounted storage with free space. With -Dstart.seconds=N it keeps running N seconds
 * after that, its main looper and clock going, and shows the screens that its screens start and the
 * notifications that it posts meanwhile.
 */
@RunWith(Start.AppRunner.class)
@Config(instrumentedPackages = "com.norlelio", shadows = {ShadowKmqClient.class, ShadowKmqServer.class,
		Start.PhoneServices.class, Start.PhoneService.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {
	/** The screens shown, whose next started screens are shown in turn. */
	private static final List<Activity> screens = new ArrayList<Activity>();
	/** The notifications shown. */
	private static final Set<Notification> notices = new HashSet<Notification>();

	@Test
	public void start() throws Exception {
		// Set before the Application is created: its start reads the storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 16 GB of 4 KB blocks, half of it free.
		ShadowStatFs.registerStats("/", 4000000, 2000000, 2000000);
		Application app = RuntimeEnvironment.getApplication();
		// Before the main looper runs what the Application's start posted.
		phone(app);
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
	}

	/**
	 * Runs the main looper for the given seconds, its clock following the wall clock, and shows each
	 * screen that a shown screen starts and each notification posted.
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
			showNotifications();
		}
	}

	/** Prints each notification posted since the last call: its ticker or title and its view. */
	private static void showNotifications() {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notice : shadowOf(manager).getAllNotifications()) {
			if (notices.add(notice)) {
				System.out.println("== Notification: " + (notice.tickerText != null ? notice.tickerText
						: notice.extras.getCharSequence(Notification.EXTRA_TITLE)));
				if (notice.contentView != null) {
					print(notice.contentView.apply(app, null), "");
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

	/**
	 * What a phone gives the app and Robolectric does not: memory figures (3 GB, 1 GB of it free),
	 * and manifest receivers that hear what the system sends them. Robolectric registers each with
	 * its manifest actions only, so a broadcast with data, such as the system's PACKAGE_REMOVED
	 * with its "package:" data, reached none whose manifest filter names a data scheme: such a
	 * receiver is registered again with each of its manifest filters.
	 */
	public static void phone(Application app) throws PackageManager.NameNotFoundException {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 3L << 30;
		memory.availMem = 1L << 30;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		for (ActivityInfo declared : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_RECEIVERS).receivers) {
			List<IntentFilter> filters = packages.getIntentFiltersForReceiver(new ComponentName(app, declared.name));
			boolean data = false;
			for (IntentFilter filter : filters) {
				data |= filter.countDataSchemes() > 0;
			}
			for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
				BroadcastReceiver receiver = registered.getBroadcastReceiver();
				if (data && receiver.getClass().getName().equals(declared.name)) {
					app.unregisterReceiver(receiver);
					for (IntentFilter filter : filters) {
						app.registerReceiver(receiver, filter);
					}
				}
			}
		}
	}

	/**
	 * The app's own services run as a phone runs them (Robolectric only records a start): one
	 * instance per service, created on the main looper at its first start or bind and shared by both,
	 * onStartCommand for each start, onBind once per distinct intent, the binder handed to each
	 * connection; a service neither started nor bound any more is destroyed. Other packages'
	 * services keep Robolectric's behaviour.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class PhoneServices extends ShadowContextImpl {
		private static final Map<ComponentName, Running> running = new HashMap<ComponentName, Running>();
		private static final Map<ServiceConnection, Running> bound = new HashMap<ServiceConnection, Running>();

		@Implementation
		@Override
		protected ComponentName startService(Intent intent) {
			validateServiceIntent(intent);
			ComponentName component = own(intent);
			if (component == null) {
				return super.startService(intent);
			}
			Intent start = new Intent(intent);
			synchronized (PhoneServices.class) {
				Running service = running(component);
				service.started = true;
				int startId = ++service.lastStartId;
				post(() -> service.service.onStartCommand(start, 0, startId));
			}
			return component;
		}

		@Implementation
		@Override
		protected boolean stopService(Intent intent) {
			validateServiceIntent(intent);
			ComponentName component = own(intent);
			return component == null ? super.stopService(intent) : stop(component, -1);
		}

		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
			validateServiceIntent(intent);
			return bind(intent, flags, connection) || super.bindService(intent, connection, flags);
		}

		@Implementation
		@Override
		protected void unbindService(ServiceConnection connection) {
			synchronized (PhoneServices.class) {
				Running service = bound.remove(connection);
				if (service != null) {
					service.connections.remove(connection);
					if (service.connections.isEmpty()) {
						post(service::unbind);
						destroyIfIdle(service);
					}
					return;
				}
			}
			super.unbindService(connection);
		}

		/** The app's own service that the intent names, or null. */
		private static ComponentName own(Intent intent) {
			Application app = RuntimeEnvironment.getApplication();
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			if (info == null || info.serviceInfo == null || !app.getPackageName().equals(info.serviceInfo.packageName)) {
				return null;
			}
			return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
		}

		/** Binds to the app's own service; false for another package's. */
		private static boolean bind(Intent intent, int flags, ServiceConnection connection) {
			ComponentName component = own(intent);
			if (component == null) {
				return false;
			}
			Running service;
			synchronized (PhoneServices.class) {
				if (!running.containsKey(component) && (flags & Context.BIND_AUTO_CREATE) == 0) {
					return true;
				}
				service = running(component);
				service.connections.add(connection);
				bound.put(connection, service);
			}
			Intent bind = new Intent(intent);
			post(() -> {
				IBinder binder = service.bind(bind);
				synchronized (PhoneServices.class) {
					if (bound.get(connection) != service) {
						return;
					}
				}
				if (binder != null) {
					connection.onServiceConnected(component, binder);
				} else {
					connection.onNullBinding(component);
				}
			});
			return true;
		}

		/** The service's record, created (and the service with it, on the main looper) if it is not running. */
		private static Running running(ComponentName component) {
			Running service = running.get(component);
			if (service == null) {
				service = new Running(component);
				running.put(component, service);
				post(service::create);
			}
			return service;
		}

		/** Stops the started service (startId -1, or its last start's); it is destroyed once unbound. */
		static synchronized boolean stop(ComponentName component, int startId) {
			Running service = running.get(component);
			if (service == null || !service.started || (startId >= 0 && startId != service.lastStartId)) {
				return false;
			}
			service.started = false;
			destroyIfIdle(service);
			return true;
		}

		private static void destroyIfIdle(Running service) {
			if (!service.started && service.connections.isEmpty()) {
				running.remove(service.component);
				post(() -> service.service.onDestroy());
			}
		}

		private static void post(Runnable runnable) {
			new Handler(Looper.getMainLooper()).post(runnable);
		}

		/** A running service; its instance and binders are touched on the main looper only. */
		private static final class Running {
			final ComponentName component;
			final Set<ServiceConnection> connections = new HashSet<ServiceConnection>();
			final Map<Intent.FilterComparison, IBinder> binders = new HashMap<Intent.FilterComparison, IBinder>();
			Service service;
			boolean started;
			int lastStartId;

			Running(ComponentName component) {
				this.component = component;
			}

			void create() {
				service = (Service) Shadow.newInstanceOf(component.getClassName());
				ServiceController.of(service, new Intent().setComponent(component));
				service.onCreate();
			}

			IBinder bind(Intent intent) {
				Intent.FilterComparison key = new Intent.FilterComparison(intent);
				if (!binders.containsKey(key)) {
					binders.put(key, service.onBind(intent));
				}
				return binders.get(key);
			}

			void unbind() {
				for (Intent.FilterComparison key : binders.keySet()) {
					service.onUnbind(key.getIntent());
				}
				binders.clear();
			}
		}
	}

	/** stopSelf of the app's services, as a phone takes it (see PhoneServices). */
	@Implements(Service.class)
	public static class PhoneService extends ShadowService {
		@RealObject
		private Service service;

		@Implementation
		@Override
		protected void stopSelf() {
			stopSelfResult(-1);
		}

		@Implementation
		@Override
		protected void stopSelf(int startId) {
			stopSelfResult(startId);
		}

		@Implementation
		@Override
		protected boolean stopSelfResult(int startId) {
			super.stopSelfResult(startId);
			return PhoneServices.stop(new ComponentName(service, service.getClass()), startId);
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
