/*
 * Sets up the process a test runs in. The constructor resets the library's static state, starts
 * the server and records every app broadcast with one of three package-prefixed actions, so that
 * await, find and result can look them up later. init has to follow any storage a test seeds,
 * because it initialises the library against the server's URL. waitFor drives the Robolectric main
 * looper while it polls, which is what lets posted work and broadcasts progress between checks.
 * close drops any MQTT connection before stopping the server.
 */
package m.client.push.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import m.client.push.library.common.PushLog;
import m.client.push.library.receiver.ServiceHandleReceiver;
import m.client.push.library.service.LogNetworkManager;
import m.client.push.library.service.ReceiverService;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.ReceiverServerStandIn;

/**
 * The app's part in the tests: a device with an ANDROID_ID, the stand-in servers, the library's
 * process-wide state as a fresh process has it, and the broadcasts the app receives.
 */
public class PushTestHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final ReceiverServerStandIn server = new ReceiverServerStandIn();
	/**
	 * A copy-on-write list lets find iterate over it while the receiver appends and tests clear
	 * it.
	 */
	public final List<Intent> received = new CopyOnWriteArrayList<>();
	/** Replaced PushManagers stay reachable: a finalized one would clear the next test's config. */
	private static final List<Object> replaced = new CopyOnWriteArrayList<>();

	public PushTestHost() throws Exception {
		// Set before anything reads it, so every test sees the same fixed ANDROID_ID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		freshProcess();
		server.start();
		IntentFilter filter = new IntentFilter();
		// Actions are registered with the package name in front, which is why find prefixes the
		// suffix it is given in the same way.
		for (String action : new String[] {".ACTION_COMPLETED", ".UPNS_MESSAGE_ARRIVED", ".GCM_MESSAGE_ARRIVED"}) {
			filter.addAction(app.getPackageName() + action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	/** initPushServer pointed at the stand-in receiver server. */
	public void init() throws Exception {
		PushManager.getInstance().initPushServer(app, new JSONObject().put("CUSTOM_RECEIVER_SERVER_URL", server.getUrl()));
	}

	public void close() throws Exception {
		disconnect();
		server.stop();
	}

	/** Drops the MQTT connection, also one that is already lost. */
	public static void disconnect() {
		try {
			UPNSJobService.stop();
		} catch (Exception e) {
			// If stop throws, for example when the connection is already lost, the static
			// connection is cleared directly, so connected() reports false either way.
			UPNSJobService.mConnection = null;
		}
	}

	private static void freshProcess() throws Exception {
		disconnect();
		// getInstance is taken before mPushInstance is nulled, so the list keeps the instance of
		// the previous test.
		replaced.add(PushManager.getInstance());
		set(PushManager.class, "mPushInstance", null);
		set(UPNSJobService.class, "jobService", null);
		set(ServiceHandleReceiver.class, "jobDispatcher", null);
		set(LogNetworkManager.class, "mInstance", null);
		set(ReceiverService.class, "retrycount", 0);
		// Clears config, registration mode, cached values and log flags that a previous test in
		// the same JVM may have left.
		PushHandler.getInstance().removePushConfigInfo();
		PushHandler.sGcmRegType = PushHandler.REG_SERVICE_ONLY;
		PushUtils.mHashMap.clear();
		PushUtils.mIsSendLog = false;
		PushLog.setUseFileLogDisable();
	}

	/**
	 * Writes a static field by reflection; the null target works only for static fields. A renamed
	 * field makes getDeclaredField throw, which fails setup.
	 */
	static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// 20-second deadline. The condition is checked first, so one that already holds returns at
		// once. Each round idles the main looper, then sleeps 20 ms so that background threads can
		// advance.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The first broadcast with this action suffix and BUNDLE, once it arrives. */
	public Intent await(String action, String bundle) throws InterruptedException {
		waitFor(action + " " + bundle, () -> find(action, bundle) != null);
		// received only grows unless a test clears it, so this second find returns the same first
		// match that ended the wait.
		return find(action, bundle);
	}

	public Intent find(String action, String bundle) {
		for (Intent intent : received) {
			if (intent.getAction().equals(app.getPackageName() + action)
					&& (bundle == null || bundle.equals(intent.getStringExtra("BUNDLE")))) {
				return intent;
			}
		}
		return null;
	}

	/** registerServiceAndUser as an app runs it, until the MQTT connection is up. */
	public String registerUser(String cuid) throws InterruptedException {
		PushManager.getInstance().registerServiceAndUser(app, cuid, cuid + " name");
		await(".ACTION_COMPLETED", ".REG_SERVICE_AND_USER");
		// Returns only after the connection is up, so a message sent next can come back over MQTT,
		// and UPNS_PSID is stored by then.
		waitFor("MQTT connection", PushTestHost::connected);
		return stored("UPNS_PSID");
	}

	public static boolean connected() {
		return UPNSJobService.mConnection != null && UPNSJobService.mConnection.isConnected();
	}

	/** The RESULT of the first ACTION_COMPLETED with this BUNDLE. */
	public String result(String bundle) throws InterruptedException {
		// Yields null if the broadcast has no RESULT extra; callers that call contains on it would
		// then fail with an exception.
		return await(".ACTION_COMPLETED", bundle).getStringExtra("RESULT");
	}

	public String stored(String key) {
		return PushUtils.getStringFromStorage(key, app);
	}
}
