package com.gi.touchyBooks.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.IntentService;
import android.app.LocalActivityManager;
import android.app.Service;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.gi.androidmarket.billing.market.MarketHost;
import com.gi.storeserver.StoreServer;
import com.gi.touchyBooks.core.services.DownloadService;
import com.gi.touchyBooks.db.TouchyBooksDatabase;
import com.gi.touchyBooks.shelf.launch.TouchyBooksLauncherApp;
import com.gi.touchyBooks.store.TouchyBooksStorePubs;
import com.gi.touchyBooks.ws.util.ServerSettings;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part under Robolectric, as Android does it on a device: external storage mounted at
 * /sdcard with free space, a device id, the store server's stand-in with the server setting pointed
 * at it, the Market stand-in for bindService, the app's services run when they are started or bound,
 * and the activities the app starts brought to the front, with the window focus. Tests and StartApp use it. Its shadows,
 * declared for every test in robolectric.properties, let TabHost and LocalActivityManager start
 * the tab activities as Android does (Robolectric's own stand-ins for them start none).
 */
public final class AppHost {

	/** The app's statics that a new process starts without (all start as null). */
	private static final String[] PROCESS_STATE = { "com.gi.touchyBooks.core.TouchyBooksCache#instance",
			"com.gi.touchyBooks.core.TouchyBooksCache#covers", "com.gi.touchyBooks.core.TouchyBooksCache#banners",
			"com.gi.touchyBooks.core.TouchyBooksCache#publicationsMap", "com.gi.touchyBooks.core.TouchyBooksCache#tabHost",
			"com.gi.touchyBooks.core.TouchyBooksCache#deviceTiers", "com.gi.touchyBooks.core.TouchyBooksCore#userId",
			"com.gi.touchyBooks.core.TouchyBooksCore#currentLanguage", "com.gi.touchyBooks.core.TouchyBooksCore#currentIsoCode",
			"com.gi.touchyBooks.core.util.CoreConstants#ANDROID_DEVICE", "com.gi.touchyBooks.core.util.CoreConstants#STANDALONE_PREFIX",
			"com.gi.touchyBooks.core.gui.OnPhoneTabItemsLockedClickListener#onPhoneTabItemsLockedClickListener",
			"com.gi.touchyBooks.core.gui.OnStoreTabItemsLockedClickListener#onStoreTabItemsLockedClickListener",
			"com.gi.touchyBooks.core.billing.market.bg.TBBackgroundPurchaseObserver#tbBackgroundPurchaseObserver",
			"com.gi.touchyBooks.order.OrdersInformation#instance", "com.gi.touchyBooks.order.OrdersInformation#lastSync",
			"com.gi.touchyBooks.ws.cache.Cache#cache", "com.gi.touchyBooks.store.TouchyBooksStorePubs#login",
			"com.gi.touchyBooks.store.TouchyBooksStorePubs#language", "com.gi.touchyBooks.store.TouchyBooksStorePubs#lastIsoCode",
			"com.gi.touchyBooks.store.TouchyBooksStoreTabs#requestCode", "com.gi.touchyBooks.store.TouchyBooksStoreTabs#resultCode",
			"com.gi.touchyBooks.store.TouchyBooksStoreTabs#data", "com.gi.touchyBooks.store.TouchyBooksStoreTabs#commingFromMotor",
			"com.gi.touchyBooks.store.TouchyBooksStoreTabs#samplePubId", "com.gi.touchyBooks.store.adapter.EfficientStoreAdapter#coversDownloaded",
			"com.gi.touchyBooks.store.adapter.EfficientStoreAdapter#bannersDownloaded", "com.gi.touchyBooks.shelf.launch.OptionsTabs#innerCache",
			"com.gi.touchyBooks.shelf.launch.OptionsTabs#publicationId", "com.gi.touchyBooks.shelf.launch.OptionsTabs#externalStoragePath",
			"com.gi.touchyBooks.shelf.launch.TouchyBooksLauncherApp#window", "com.gi.androidutilities.main.ActivityUtility#activityActual",
			"com.gi.androidutilities.main.ActivityUtility#handlerStatic" };

	/** Device id a fresh device reports (Settings.Secure.ANDROID_ID). */
	public static final String DEVICE_ID = "3f2a5b7c9d1e4f60";

	private static StoreServer server;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static int handledStarts;
	private static int lastStartId;
	/** The activities on the screen's back stack, the front one last. */
	private static final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<ActivityController<? extends Activity>>();
	/** The activities started for a result. */
	private static final List<Activity> forResult = new ArrayList<Activity>();
	private static final List<Class<?>> started = new ArrayList<Class<?>>();

	private AppHost() {
	}

	/** Boots the device side for a test or a start: storage, device id, servers, bound services. */
	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A new process: Robolectric keeps the app's classes, and so their statics, from one test to
		// the next, so the state a process holds goes as it does when a device starts the app anew.
		if (TouchyBooksDatabase.isOpened()) {
			TouchyBooksDatabase.getInstance(app).close();
		}
		for (String field : PROCESS_STATE) {
			ReflectionHelpers.setStaticField(Class.forName(field.substring(0, field.indexOf('#'))), field.substring(field.indexOf('#') + 1), null);
		}
		ReflectionHelpers.setStaticField(TouchyBooksStorePubs.class, "lastCurrencyConverterSync", 0L);
		services.clear();
		handledStarts = 0;
		stack.clear();
		forResult.clear();

		// A fresh device's card holds no books yet.
		deleteRecursively(new File("/sdcard/.TouchyBooks"));
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats("/sdcard", 262144, 262144, 262144);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);

		shutdown();
		server = new StoreServer();
		server.start(0);
		ServerSettings.SERVER_ROOT = "http://127.0.0.1:" + server.getPort() + "/";
		MarketHost.install();

		ServiceController<DownloadService> download = Robolectric.buildService(DownloadService.class).create();
		services.put(DownloadService.class.getName(), download);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
				new ComponentName(app, DownloadService.class), download.get().onBind(null));
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/**
	 * Ends the process: the work queued on the started services' threads (left running, it would go on
	 * into the next test), the book engine's singletons and the store server's stand-in.
	 */
	public static void shutdown() {
		for (ServiceController<? extends Service> service : services.values()) {
			if (service.get() instanceof IntentService) {
				shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
			}
		}
		if (TouchyBooksLauncherApp.window != null) {
			TouchyBooksLauncherApp.window.end();
		}
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Launches the manifest's launcher activity as the home screen does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		started.clear();
		return bringToFront(intent);
	}

	/** The activities that came to the front since the last launch, in turn. */
	public static List<Class<?>> started() {
		return started;
	}

	/** Leaves the activity in front, as Back does on its last screen. */
	public static void finishFront() {
		stack.getLast().get().finish();
		stack.removeLast().pause().stop().destroy();
	}

	/** The activity in front. */
	public static Activity front() {
		return stack.isEmpty() ? null : stack.getLast().get();
	}

	/**
	 * The view with this id on the screen: in the front activity or in the activities its tabs show
	 * (each one's views are a namespace of their own).
	 */
	public static View shown(int id) {
		Activity activity = front();
		while (activity != null) {
			View view = activity.findViewById(id);
			if (view != null) {
				return view;
			}
			activity = activity instanceof ActivityGroup ? ((ActivityGroup) activity).getCurrentActivity() : null;
		}
		return null;
	}

	/**
	 * Runs the device (main looper, Market, started services and activities) until done answers
	 * true or timeoutMs passes; returns done's last answer.
	 */
	public static boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			runOnce();
			if (done.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/** One turn of the device: looper, Market, started services, started activities. */
	public static void runOnce() {
		Application app = RuntimeEnvironment.getApplication();
		MarketHost.run();
		List<Intent> starts = shadowOf(app).getAllStartedServices();
		for (; handledStarts < starts.size(); handledStarts++) {
			Intent intent = starts.get(handledStarts);
			// Robolectric lists bindService intents here too; the app's binds carry no extras, its starts do.
			ServiceController<? extends Service> service = intent.getExtras() == null ? null : service(intent);
			if (service != null) {
				service.withIntent(intent).startCommand(0, ++lastStartId);
			}
		}
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			// Other apps' screens (market, browser, mail) are not this device's to show.
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				bringToFront(next);
			}
		}
		// A finished activity leaves the screen to the one below, which gets its result.
		while (!stack.isEmpty() && stack.getLast().get().isFinishing()) {
			ActivityController<? extends Activity> done = stack.removeLast().pause();
			if (!stack.isEmpty()) {
				if (forResult.remove(done.get())) {
					shadowOf(stack.getLast().get()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(),
							shadowOf(done.get()).getResultIntent());
				}
				stack.getLast().restart().resume().windowFocusChanged(true);
			}
			done.stop().destroy();
		}
		// The device's clock moves on too, so posted frames and delayed messages come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The running instance of the app's service that intent names, created on its first start. */
	@SuppressWarnings("unchecked")
	private static ServiceController<? extends Service> service(Intent intent) {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			return null;
		}
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null && !name.startsWith("com.gi.androidmarket.")) {
			try {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, controller);
		}
		return controller;
	}

	@SuppressWarnings("unchecked")
	private static Activity bringToFront(Intent intent) {
		ActivityController<? extends Activity> previous = stack.peekLast();
		boolean result = false;
		if (previous != null) {
			IntentForResult request = shadowOf(previous.get()).peekNextStartedActivityForResult();
			result = request != null && request.intent.filterEquals(intent);
			if (result) {
				shadowOf(previous.get()).getNextStartedActivityForResult();
			}
			previous.pause();
		}
		ActivityController<? extends Activity> front;
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			started.add(type);
			front = Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		stack.add(front);
		if (result) {
			forResult.add(front.get());
		}
		if (previous != null) {
			previous.windowFocusChanged(false).stop();
			if (previous.get().isFinishing()) {
				stack.remove(previous);
				previous.destroy();
			}
		}
		front.windowFocusChanged(true);
		return front.get();
	}

	/** An embedded activity's parent is the activity group that started it. */
	@Implements(Activity.class)
	public static class ShadowHostActivity extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}

		/** An embedded activity that finishes finishes its group, as Activity.finish does. */
		@Implementation
		protected void finish() {
			if (getParent() != null) {
				getParent().finishFromChild(realActivity);
			} else {
				super.finish();
			}
		}

		/** A child's start goes out under the child's id, so its result comes back to the child, as on a device. */
		@Implementation
		protected void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
			realActivity.startActivityForResult(ReflectionHelpers.<String>getField(child, "mEmbeddedID"), intent, requestCode, options);
		}
	}

	@Implements(ActivityGroup.class)
	public static class ShadowHostActivityGroup extends ShadowHostActivity {
		/** A result under a child's id goes to that child, as ActivityGroup.dispatchActivityResult does. */
		@Override
		public void internalCallDispatchActivityResult(String who, int requestCode, int resultCode, Intent data) {
			ReflectionHelpers.callInstanceMethod(super.realActivity, "dispatchActivityResult", ClassParameter.from(String.class, who), ClassParameter.from(int.class, requestCode),
					ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data), ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "ACTIVITY_RESULT"));
		}
	}

	@Implements(TabActivity.class)
	public static class ShadowHostTabActivity extends ShadowHostActivityGroup {
	}

	/** Android's own TabHost. */
	@Implements(TabHost.class)
	public static class ShadowHostTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class ShadowHostTabSpec {
	}

	/** Starts, resumes, pauses, stops, restarts and ends the embedded activities of an activity group. */
	@Implements(LocalActivityManager.class)
	public static class ShadowHostLocalActivityManager {
		private Activity parent;
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
		private String current;
		private boolean resumed;
		/** The children stopped with their group, restarted when they resume again. */
		private final Set<String> stopped = new HashSet<String>();

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			this.parent = parent;
		}

		@SuppressWarnings("unchecked")
		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> child = children.get(id);
			if (child == null) {
				try {
					child = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				ReflectionHelpers.setField(child.get(), "mParent", parent);
				ReflectionHelpers.setField(child.get(), "mEmbeddedID", id);
				children.put(id, child);
				child.create().start().postCreate(null);
			}
			if (resumed && current != null && !id.equals(current)) {
				children.get(current).pause();
			}
			current = id;
			if (resumed) {
				resume(id);
			}
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : children.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<? extends Activity> child = children.get(id);
			return child == null ? null : child.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (current != null) {
				resume(current);
			}
		}

		private void resume(String id) {
			if (stopped.remove(id)) {
				children.get(id).restart();
			}
			children.get(id).resume();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				children.get(current).pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
			for (Map.Entry<String, ActivityController<? extends Activity>> child : children.entrySet()) {
				if (stopped.add(child.getKey())) {
					child.getValue().stop();
				}
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			for (ActivityController<? extends Activity> child : children.values()) {
				child.destroy();
			}
			children.clear();
			stopped.clear();
			current = null;
		}

		@Implementation
		protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
			return null;
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			ActivityController<? extends Activity> child = children.remove(id);
			if (child != null) {
				child.destroy();
			}
			return null;
		}

		@Implementation
		protected void removeAllActivities() {
			dispatchDestroy(true);
		}
	}
}
