/*
 * Checks library rules that cut across operations, on a host prepared by HostedCase with UPNS as
 * the push type. Each test drives an operation through PushManager, a broadcast or a helper class.
 * It then reads the ACTION_COMPLETED result with host.result and inspects what the server recorded
 * in calls, registrations, groups or logs. calls(name) counts exact endpoint names over the whole
 * test, including the calls made during registration, which is why tests take a count before
 * acting and compare the difference.
 */
package m.client.push.library;

import static m.client.push.library.PushTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;

import m.client.push.library.common.CheckUpPushAgent;
import m.client.push.library.common.SendMessageInfo;
import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends HostedCase {
	private long calls(String name) {
		return host.server.calls.stream().filter(name::equals).count();
	}

	@Test
	public void anExpiredAuthKeyIsFetchedAgainAndTheCallRetriedOnce() throws Exception {
		host.registerUser("user1");
		// With authKeys emptied, the server no longer knows the key the library holds. The count
		// is taken afterwards, so only the fetch triggered by the group call is measured: two
		// group calls (rejected, then retried) and exactly one more authorization call.
		host.server.authKeys.clear();
		long keys = calls("asking_authorization.ctl");
		push.registerUserGroup(host.app, "G1");
		assertTrue(host.result(".REG_GROUP").contains("RESULT_CODE=200"));
		assertEquals(2, calls("rcv_register_usergroup_user.ctl"));
		assertEquals(keys + 1, calls("asking_authorization.ctl"));
		assertTrue(host.server.groups.get("user1").contains("G1"));
	}

	@Test
	public void aServerErrorCodeIsPassedToTheApp() throws Exception {
		host.registerUser("user1");
		push.unregisterUserGroup(host.app, "never-joined");
		// Unregistering a group that was never joined makes the server answer 1001, and the
		// library is expected to pass that code through in RESULT unchanged.
		assertTrue(host.result(".UNREG_GROUP").contains("RESULT_CODE=1001"));
	}

	@Test
	public void withoutNetworkNothingIsSentAndTheAppIsTold() throws Exception {
		// With no active network the operation is expected to stop before any request, report
		// RESULT_CODE 600 under the .NETWORK_CHECK bundle, and leave server.calls empty.
		shadowOf(host.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		push.registerServiceAndUser(host.app, "user1", "User");
		JSONObject result = new JSONObject(host.result(".NETWORK_CHECK"));
		assertEquals("600", result.getString("RESULT_CODE"));
		assertTrue(host.server.calls.isEmpty());
	}

	@Test
	public void withoutAllowGuestAGuestUserIsNotRegistered() throws Exception {
		// With guests disallowed, registering the user Guest must produce neither a request nor a
		// broadcast. Since nothing arrives to await, the test idles, sleeps 300 ms and idles again
		// to give queued work time to run before checking that nothing happened.
		push.getPushConfigInfo(host.app).setAllowGuest(false);
		push.registerPushUser(host.app, "Guest", "Someone");
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(host.server.calls.isEmpty());
		assertNull(host.find(".ACTION_COMPLETED", null));
	}

	@Test
	public void anEmptyCuidOrPsidFallsBackToTheStoredOne() throws Exception {
		host.registerUser("user1");
		// An empty CUID is filled from the stored user1, so the message comes back to this device
		// over MQTT.
		push.sendPushMessage(host.app, "to myself", "", "", "0002");
		Intent arrived = host.await(".UPNS_MESSAGE_ARRIVED", null);
		assertEquals("to myself", new JSONObject(arrived.getStringExtra("JSON")).getString("MESSAGE"));

		// Takes the .UPNS_SEND_MESSAGE broadcast the library sent itself from the shadow's record.
		// It then resends that broadcast with an empty PSID to show that the stored PSID fills in.
		// received is cleared first so that result reads this resend's answer.
		Intent sent = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(i -> ".UPNS_SEND_MESSAGE".equals(i.getStringExtra("BUNDLE"))).findFirst().get();
		SendMessageInfo info = (SendMessageInfo) sent.getSerializableExtra("send_msg_info");
		info.setPsid("");
		host.received.clear();
		host.app.sendBroadcast(new Intent(sent).putExtra("send_msg_info", info));
		assertTrue(host.result(".SEND_MESSAGE").contains("RESULT_CODE=200"));
	}

	@Test
	public void theDeprecatedRegisterKeepsTheStbIdAndRegistersTheName() throws Exception {
		// The two-argument form stores the STB id locally and sends the name to the server as
		// CNAME.
		push.registerPushService(host.app, "STB-1", "Living room");
		assertTrue(host.result(".REG_PUSHSERVICE").contains("RESULT_CODE=200"));
		assertEquals("STB-1", host.stored("STB_ID"));
		assertEquals("Living room", host.server.registrations.get(host.stored("UPNS_PSID")).get("CNAME"));
	}

	@Test
	public void aTwoDigitReleaseIsAboveThreeDotOne() {
		// Only the outcome on the Robolectric SDK is checked: the version test answers true.
		assertTrue(PushUtils.higherVersion3dot1());
	}

	@Test
	public void aFailedOperationIsLoggedToTheLogServerWhenSendLogIsOn() throws Exception {
		// The log server URL is stored and the config reloaded before registration, so the library
		// knows where to send logs. mIsSendLog is switched on only after registerUser.
		PushUtils.setStringToStorage("CUSTOM_LOG_SERVER_URL", host.server.getUrl(), host.app);
		PushHandler.getInstance().initPushConfigInfo(host.app);
		host.registerUser("user1");
		PushUtils.mIsSendLog = true;
		// badge info that is not JSON makes the operation fail inside its task
		host.app.sendBroadcast(new Intent(host.app.getPackageName() + ".ACTION_UPNS")
				.putExtra("BUNDLE", ".UPNS_INITBADGENO").putExtra("badge_info", "not json"));
		waitFor("error log", () -> !host.server.logs.isEmpty());
		// The log text doubles as the assertion message, so a failure shows what was logged
		// instead.
		assertTrue(host.server.logs.get(0), host.server.logs.get(0).contains("NullPointerException"));
	}

	@Test
	public void pushAgentCalls() throws Exception {
		host.registerUser("user1");
		// Before any package is installed in the shadow package manager, the check is expected to
		// answer false.
		assertFalse(push.isInstalledPushAgent(host.app));
		CheckUpPushAgent agent = new CheckUpPushAgent(host.app);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "m.push.agent";
		shadowOf(host.app.getPackageManager()).installPackage(installed);
		assertTrue(agent.isInstalledPushAgent("m.push.agent"));

		// installPushAgent is expected to start an ACTION_VIEW activity with the APK MIME type,
		// pointing at a non-empty file prepared from the given path.
		agent.installPushAgent("res/Manifest.xml");
		Intent installer = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).length() > 0);

		// In the default inapp mode, stopPushAgent drops the MQTT connection and runPushAgent
		// opens it again.
		push.stopPushAgent(host.app);
		waitFor("disconnected", () -> UPNSJobService.mConnection == null);
		push.runPushAgent(host.app);
		waitFor("MQTT connection", PushTestHost::connected);
		assertNotNull(UPNSJobService.mConnection);
	}

	@Test
	public void inAgentModeTheAgentsOwnServiceIsStartedAndStopped() throws Exception {
		// In agent mode no local connection is opened. Start and stop go to the agent package as a
		// service intent whose action is that package name plus .START_PUSHSERVICE.
		push.getPushConfigInfo(host.app).setUpnsServiceType("agent");
		push.getPushConfigInfo(host.app).setAgentPackageName("m.push.agent");
		push.runPushAgent(host.app);
		Intent started = shadowOf(host.app).getNextStartedService();
		assertEquals("m.push.agent.START_PUSHSERVICE", started.getAction());
		assertEquals("m.push.agent", started.getPackage());
		push.stopPushAgent(host.app);
		Intent stopped = shadowOf(host.app).getNextStoppedService();
		assertEquals("m.push.agent.START_PUSHSERVICE", stopped.getAction());
		assertEquals("m.push.agent", stopped.getPackage());
	}
}
