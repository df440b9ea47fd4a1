/*
 * Drives the library from start to finish inside Robolectric. A ReceiverServerStandIn is started,
 * which also runs an MQTT broker, and the library is pointed at it. A broadcast receiver records
 * the library's two broadcasts, a finished request and an arrived message, in the fields that
 * waitFor polls. The send is issued only after waitFor has seen both the completion and a
 * connected UPNSJobService.mConnection, so the message has a live connection to arrive on.
 */
package m.client.push.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import m.client.push.library.PushManager;
import m.client.push.library.service.UPNSJobService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ReceiverServerStandIn;

/**
 * An app's use of the library, run in the Robolectric host against the stand-in servers:
 * register this device and user "example-user", send that user a message and print it as it
 * arrives through MQTT.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {
	/**
	 * These fields are written by the receiver when the main looper runs and are read by the
	 * waitFor conditions. Each stays null until its broadcast comes; completed then holds
	 * "<BUNDLE> <RESULT>".
	 */
	private String completed = null;
	private String arrived = null;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the Robolectric device a fixed secure ANDROID_ID before any library call runs.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		ReceiverServerStandIn server = new ReceiverServerStandIn();
		// start returns the base URL that is handed to initPushServer below.
		String serverUrl = server.start();
		System.out.println("receiver server " + serverUrl + ", MQTT broker port " + server.getMqttPort());

		// Both action names carry the package name as a prefix, the same way UPNSCallback builds
		// its action from getPackageName.
		IntentFilter filter = new IntentFilter(app.getPackageName() + ".ACTION_COMPLETED");
		filter.addAction(app.getPackageName() + ".UPNS_MESSAGE_ARRIVED");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any action other than ACTION_COMPLETED must be the message arrival, because the
				// filter holds only these two actions.
				if (intent.getAction().endsWith(".ACTION_COMPLETED")) {
					completed = intent.getStringExtra("BUNDLE") + " " + intent.getStringExtra("RESULT");
				} else {
					arrived = intent.getStringExtra("JSON");
				}
			}
		}, filter);

		PushManager push = PushManager.getInstance();
		push.initPushServer(app, new JSONObject().put("CUSTOM_RECEIVER_SERVER_URL", serverUrl));
		push.registerServiceAndUser(app, "example-user", "Example User");
		// Registration alone is not enough before sending; the MQTT client must also be connected,
		// since the message comes back only through that connection.
		waitFor(() -> completed != null && UPNSJobService.mConnection != null && UPNSJobService.mConnection.isConnected());
		System.out.println("completed: " + completed + ", PSID " + push.getPushPsid(app));

		push.sendPushMessage(app, "Hello from the example", "", "example-user", "0002");
		waitFor(() -> arrived != null);
		System.out.println("message arrived: " + arrived);

		// Both are stopped so that no MQTT connection or server thread outlives the test.
		UPNSJobService.stop();
		server.stop();
	}

	/**
	 * Polls the condition up to 1000 times, 20 ms apart, so it waits about 20 seconds at most.
	 * Each round first idles the main looper, because Robolectric delivers the registered
	 * broadcasts only when that looper runs.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is checked once more after the loop, so a condition met on the last round
		// still passes.
		if (!condition.getAsBoolean()) throw new AssertionError("no answer from the stand-in servers");
	}
}
