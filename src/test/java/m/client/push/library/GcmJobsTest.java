/*
 * Exercises the library's GCM path against the test server. beforeInit deletes the Firebase
 * instance id and stores EDIT_PUSH_TYPE GCM before host.init runs, so each test starts with GCM
 * chosen and no token. token() reads the current Firebase token, which the tests compare with
 * GCM_PSID in storage, with getPushPsid and with the keys of server.registrations. Operations
 * report through ACTION_COMPLETED broadcasts whose API_TYPE is GCM, read with host.await or
 * host.result. Incoming pushes go from the c2dm broadcast through GCMIntentService to a
 * .GCM_MESSAGE_ARRIVED broadcast.
 */
package m.client.push.library;

import static m.client.push.library.PushTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import m.client.push.library.service.GCMIntentService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app is on GCM: what changePushService leaves stored (EDIT_PUSH_TYPE GCM) overrides the asset.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmJobsTest extends HostedCase {
	@Override
	protected void beforeInit() throws Exception {
		// Runs before init, so a token obtained in an earlier test is not carried into this one,
		// and the next getToken yields a fresh one.
		FirebaseInstanceId.getInstance().deleteInstanceId();
		PushUtils.setStringToStorage("EDIT_PUSH_TYPE", "GCM", host.app);
	}

	private static String token() throws Exception {
		// Called with the same arguments every time, so within one test it returns the same token
		// until deleteInstanceId runs. The tests rely on that to match the stored values and the
		// server-side values.
		return FirebaseInstanceId.getInstance().getToken("000000000000", "FCM");
	}

	/**
	 * Unlike host.registerUser, it does not wait for an MQTT connection. On GCM the test only
	 * needs the completion broadcast and its 200 result.
	 */
	private void registerUser(String cuid) throws Exception {
		push.registerServiceAndUser(host.app, cuid, cuid + " name");
		Intent done = host.await(".ACTION_COMPLETED", ".REG_SERVICE_AND_USER");
		assertEquals("GCM", done.getStringExtra("API_TYPE"));
		assertTrue(done.getStringExtra("RESULT").contains("RESULT_CODE=200"));
	}

	@Test
	public void registerPushServiceRegistersTheFcmToken() throws Exception {
		push.registerPushService(host.app);
		Intent done = host.await(".ACTION_COMPLETED", ".REG_PUSHSERVICE");
		assertEquals("GCM", done.getStringExtra("API_TYPE"));
		assertTrue(done.getStringExtra("RESULT").contains("RESULT_CODE=200"));
		assertEquals(token(), host.stored("GCM_PSID"));
		assertEquals("GCM", host.server.registrations.get(token()).get("PNSID"));
		assertEquals(token(), push.getPushPsid(host.app));
	}

	@Test
	public void registerServiceAndUser() throws Exception {
		registerUser("user1");
		assertEquals("user1", host.server.registrations.get(token()).get("CUID"));
		assertEquals("user1", host.stored("CUID"));
		assertEquals(token(), host.stored("GCM_PSID"));
	}

	@Test
	public void registerAndUnregisterPushUser() throws Exception {
		push.registerPushService(host.app);
		// Only waits for the service registration to finish, so that registerPushUser runs on a
		// registered token.
		host.result(".REG_PUSHSERVICE");
		push.registerPushUser(host.app, "user2", "User 2");
		assertTrue(host.result(".REG_USER").contains("RESULT_CODE=200"));
		assertEquals("user2", host.server.registrations.get(token()).get("CUID"));
		push.unregisterPushUser(host.app, "user2", "User 2");
		assertTrue(host.result(".UNREG_USER").contains("RESULT_CODE=200"));
		// Unregistering the user keeps the token registered and reverts its CUID to GUEST, rather
		// than removing the registration.
		assertEquals("GUEST", host.server.registrations.get(token()).get("CUID"));
	}

	@Test
	public void unregisterPushServiceDeletesTheInstanceIdAndTheRegistration() throws Exception {
		registerUser("user1");
		String registered = token();
		push.unregisterPushService(host.app);
		Intent done = host.await(".ACTION_COMPLETED", ".UNREG_PUSHSERVICE");
		assertEquals("GCM", done.getStringExtra("API_TYPE"));
		assertTrue(host.server.registrations.isEmpty());
		// GCM_PSID is cleared to the empty string. Deleting the instance id makes the next token()
		// differ from the registered one.
		assertEquals("", host.stored("GCM_PSID"));
		assertNotEquals(registered, token());
	}

	@Test
	public void groupsBadgeAndAppAlive() throws Exception {
		registerUser("user1");
		push.registerUserGroup(host.app, "G7");
		assertTrue(host.result(".REG_GROUP").contains("RESULT_CODE=200"));
		assertTrue(host.server.groups.get("user1").contains("G7"));
		// The server is expected to store a negative badge number as 0. This is the lower end of
		// the clamp that UpnsJobsTest checks at 1000.
		push.initBadgeNo(host.app, "-5");
		assertTrue(host.result(".INITBADGENO").contains("RESULT_CODE=200"));
		assertEquals("0", host.server.registrations.get(token()).get("BADGENO"));
		// On a token that is already registered, registering again is expected to send an
		// app-alive report. token0 is used because a BooleanSupplier cannot throw the checked
		// exception that token() declares.
		push.registerPushService(host.app);
		waitFor("app alive", () -> host.server.registrations.get(token0()).containsKey("APPALIVE"));
	}

	/**
	 * Wraps checked exceptions in AssertionError, so a token failure inside waitFor fails the test
	 * and the lambda needs no throws clause.
	 */
	private String token0() {
		try {
			return token();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void sendPushMessage() throws Exception {
		registerUser("user1");
		push.sendPushMessage(host.app, "to gcm", "", "user1", "0002");
		Intent done = host.await(".ACTION_COMPLETED", ".SEND_MESSAGE");
		assertEquals("GCM", done.getStringExtra("API_TYPE"));
		assertTrue(done.getStringExtra("RESULT").contains("RESULT_CODE=200"));
		assertEquals("to gcm", host.server.messages.get(0).get("MESSAGE"));
	}

	@Test
	public void registrationIdFromFcmIsRegistered() throws Exception {
		// Simulates the registration broadcast with a literal token. Storage and the server must
		// then hold that exact string, not a token from FirebaseInstanceId.
		host.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "fcm-token-1"));
		assertTrue(host.result(".REG_PUSHSERVICE").contains("RESULT_CODE=200"));
		assertEquals("GCM", host.server.registrations.get("fcm-token-1").get("PNSID"));
		assertEquals("fcm-token-1", host.stored("GCM_PSID"));
	}

	@Test
	public void fcmMessageArrivesAndIsConfirmed() throws Exception {
		registerUser("user1");
		// The mps payload supplies the values the receipts later echo: seqno 7 becomes SEQNO,
		// badgeno 4 becomes BADGENO, and pushkey becomes KEY_PUSH_KEY in the read confirm.
		String mps = new JSONObject().put("seqno", "7").put("messageuniquekey", "K7").put("sender", "admin")
				.put("senddate", "20261216").put("db_in", "Y").put("pushkey", "pk").put("badgeno", "4").toString();
		host.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("mps", mps).putExtra("alert", "hello"));
		// Idling delivers the broadcast. The receiver only records a service start, which
		// Robolectric does not run, so the test builds GCMIntentService from that intent and calls
		// startCommand itself.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(host.app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);

		// This broadcast is matched on its action alone, so null accepts the first
		// .GCM_MESSAGE_ARRIVED whatever its BUNDLE.
		String json = host.await(".GCM_MESSAGE_ARRIVED", null).getStringExtra("JSON");
		assertEquals("K7", new JSONObject(json).getJSONObject("mps").getString("messageuniquekey"));
		assertEquals("hello", new JSONObject(json).getString("alert"));

		push.pushMessageReceiveConfirm(host.app, json);
		host.result(".RECEIVE_CONFIRM");
		push.pushMessageReadConfirm(host.app, json, "1");
		host.result(".READ_CONFIRM");
		// Receipts are recorded in call order. Index 0 is the receive confirm; index 1 is the read
		// confirm, whose STATUS_KIND 3 is the same as on the UPNS path.
		Map<String, String> received = host.server.receipts.get(0);
		assertEquals("GCM", received.get("PNSID"));
		assertEquals("7", received.get("SEQNO"));
		assertEquals(token(), received.get("PSID"));
		Map<String, String> read = host.server.receipts.get(1);
		assertEquals("3", read.get("STATUS_KIND"));
		assertEquals("4", read.get("BADGENO"));
		assertEquals("pk", read.get("KEY_PUSH_KEY"));
	}

	@Test
	public void isGCMTokenChangedAnswersTwoUntilTheTokenChanges() throws Exception {
		registerUser("user1");
		// Collects msg.what from each answer the library posts to the handler. waitFor idles the
		// main looper, which lets handleMessage run.
		List<Integer> answers = new CopyOnWriteArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		push.isGCMTokenChanged(host.app, handler);
		waitFor("answer", () -> answers.size() == 1);
		FirebaseInstanceId.getInstance().deleteInstanceId();
		push.isGCMTokenChanged(host.app, handler);
		waitFor("answer", () -> answers.size() == 2);
		// Expected answers: 2 while the token still matches the registered one, then 1 after
		// deleteInstanceId has changed it.
		assertEquals(List.of(2, 1), answers);
	}

	@Test
	public void changePushServiceToUpnsAndBack() throws Exception {
		registerUser("user1");
		String gcmToken = token();

		// Switching to UPNS: idling one second lets the delayed steps run. The change then reports
		// under .REG_SERVICE_AND_USER_FOR_CHANGE with API_TYPE UPNS, the GCM token is
		// unregistered, and the new PSID keeps CUID user1.
		push.changePushService(host.app, new JSONObject().put("EDIT_PUSH_TYPE", "UPNS"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("UPNS", host.await(".ACTION_COMPLETED", ".REG_SERVICE_AND_USER_FOR_CHANGE").getStringExtra("API_TYPE"));
		String psid = host.stored("UPNS_PSID");
		waitFor("GCM unregistered", () -> !host.server.registrations.containsKey(gcmToken));
		assertEquals("user1", host.server.registrations.get(psid).get("CUID"));
		assertEquals("UPNS", host.server.registrations.get(psid).get("PNSID"));

		// Cleared so that await finds the second change's broadcast. The first one has the same
		// action and bundle and would match otherwise.
		host.received.clear();
		push.changePushService(host.app, new JSONObject().put("EDIT_PUSH_TYPE", "GCM"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("GCM", host.await(".ACTION_COMPLETED", ".REG_SERVICE_AND_USER_FOR_CHANGE").getStringExtra("API_TYPE"));
		waitFor("UPNS unregistered", () -> !host.server.registrations.containsKey(psid));
		assertEquals("user1", host.server.registrations.get(token()).get("CUID"));
		// Together with the line above, this requires the token after switching back to differ
		// from gcmToken: the new token is registered and the old one is not.
		assertFalse(host.server.registrations.containsKey(gcmToken));
	}
}
