/*
 * Runs the UPNS path end to end against the test server and its MQTT broker. That covers
 * registration, sending and receiving, confirms, groups, badges, stopping and restarting, boot and
 * connectivity broadcasts, reallocation and alarm-driven reconnects. Most tests start with
 * host.registerUser, which returns only once the MQTT connection is up, so a message sent
 * afterwards comes back as a .UPNS_MESSAGE_ARRIVED broadcast. Results are read from
 * ACTION_COMPLETED broadcasts and from what the server recorded: registrations, messages,
 * receipts, groups, subscriptions and calls.
 */
package m.client.push.library;

import static m.client.push.library.PushTestHost.connected;
import static m.client.push.library.PushTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import m.client.push.library.service.UPNSJobService;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpnsJobsTest extends HostedCase {
	@Test
	public void registerServiceAndUserThenSendAndReceiveMessage() throws Exception {
		String psid = host.registerUser("user1");
		Map<String, String> registration = host.server.registrations.get(psid);
		assertEquals("user1", registration.get("CUID"));
		assertEquals("user1 name", registration.get("CNAME"));
		assertEquals(psid, push.getPushPsid(host.app));
		assertEquals("user1", push.getPushCuid(host.app));

		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone where it is now 14:00 or later, so the send date shows the 24-hour clock
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
			// Hangul and an ampersand check that the text survives the request to the server and
			// the MQTT delivery unchanged.
			push.sendPushMessage(host.app, "hello 한글 & more", "ext=1", "user1", "0002");
			assertTrue(host.result(".SEND_MESSAGE").contains("RESULT_CODE=200"));
		} finally {
			TimeZone.setDefault(zone);
		}
		String reserved = host.server.messages.get(0).get("RESERVEDDATE");
		// Characters 11 and 12 are taken as the hour. Compared as strings, 14 or more passes,
		// while a 12-hour rendering such as 02 would fail.
		assertTrue(reserved, reserved.substring(11, 13).compareTo("14") >= 0);
		Intent arrived = host.await(".UPNS_MESSAGE_ARRIVED", null);
		JSONObject json = new JSONObject(arrived.getStringExtra("JSON"));
		assertEquals("hello 한글 & more", json.getString("MESSAGE"));
		assertEquals(psid, json.getString("PSID"));
		// SEQNO 1 because this is the first message the new server has handled.
		assertEquals("1", json.getString("SEQNO"));
		assertNotNull(arrived.getStringExtra("UPNSMESSAGEID"));
	}

	@Test
	public void registerPushServiceThenCheckTheRegistrationAndSendAppAlive() throws Exception {
		// The status is 2 before any registration and 0 after registerPushService.
		assertEquals(2, push.getPushRegStatus(host.app));
		push.registerPushService(host.app);
		assertTrue(host.result(".REG_PUSHSERVICE").contains("RESULT_CODE=200"));
		String psid = host.stored("UPNS_PSID");
		assertTrue(host.server.registrations.containsKey(psid));
		// Registering the service without a user stores CUID GUEST.
		assertEquals("GUEST", host.stored("CUID"));
		assertEquals(0, push.getPushRegStatus(host.app));
		// stored encrypted: neither the key nor the PSID is in the preferences as plain text
		String prefs = host.app.getSharedPreferences(host.app.getPackageName() + ".PUSH_CONFIG_40", 0).getAll().toString();
		// Checks both the value and the key name, since either in plain text would show up in the
		// map's string form.
		assertFalse(prefs, prefs.contains(psid) || prefs.contains("UPNS_PSID"));

		push.registerPushService(host.app);
		// A second call on an already registered device answers under .IS_REGISTERED_SERVICE. It
		// then sends an app-alive report without adding a registration, so the server still holds
		// exactly one.
		assertTrue(host.result(".IS_REGISTERED_SERVICE").contains("RESULT_CODE=200"));
		waitFor("app alive", () -> host.server.registrations.get(psid).containsKey("APPALIVE"));
		assertEquals(1, host.server.registrations.size());
	}

	@Test
	public void unregisterPushService() throws Exception {
		String psid = host.registerUser("user1");
		push.unregisterPushService(host.app);
		assertTrue(host.result(".UNREG_PUSHSERVICE").contains("RESULT_CODE=200"));
		assertFalse(host.server.registrations.containsKey(psid));
		// Both PSID and CUID are cleared to empty strings, not reset to GUEST.
		assertEquals("", host.stored("UPNS_PSID"));
		assertEquals("", host.stored("CUID"));
	}

	@Test
	public void registerAndUnregisterPushUser() throws Exception {
		push.registerPushService(host.app);
		host.result(".REG_PUSHSERVICE");
		String psid = host.stored("UPNS_PSID");

		// The JSON overload, with a CNAME containing Hangul that must arrive at the server intact.
		push.registerPushUser(host.app, new JSONObject().put("CUID", "kim@mail").put("CNAME", "Kim 김"));
		assertTrue(host.result(".REG_USER").contains("RESULT_CODE=200"));
		assertEquals("kim@mail", host.server.registrations.get(psid).get("CUID"));
		assertEquals("Kim 김", host.server.registrations.get(psid).get("CNAME"));
		assertEquals("kim@mail", host.stored("CUID"));

		push.unregisterPushUser(host.app, new JSONObject().put("CUID", "kim@mail"));
		assertTrue(host.result(".UNREG_USER").contains("RESULT_CODE=200"));
		// Unregistering the user falls back to GUEST on the server and in storage, while the PSID
		// stays registered.
		assertEquals("GUEST", host.server.registrations.get(psid).get("CUID"));
		assertEquals("GUEST", host.stored("CUID"));
	}

	@Test
	public void stopPushServiceDisconnectsOnceAndStartPushServiceReconnects() throws Exception {
		host.registerUser("user1");
		// Counts .STOP_PUSHSERVICE broadcasts so the test can require exactly one.
		AtomicInteger stops = new AtomicInteger();
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stops.incrementAndGet();
			}
		}, new IntentFilter(host.app.getPackageName() + ".STOP_PUSHSERVICE"));

		push.stopPushService(host.app);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs the looper one task at a time, for at most 50 tasks, so that work which keeps
		// re-posting itself fails isIdle instead of hanging the test.
		for (int i = 0; i < 50 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
		assertTrue(looper.isIdle());
		assertEquals(1, stops.get());
		assertNull(UPNSJobService.mConnection);

		// Cleared so that getNextStartedService returns the job started by startPushService, not
		// one from registration.
		shadowOf(host.app).clearStartedServices();
		push.startPushService(host.app);
		waitFor("MQTT connection", PushTestHost::connected);
		Intent job = shadowOf(host.app).getNextStartedService();
		assertEquals(UPNSJobService.class.getName(), job.getComponent().getClassName());
		// the scheduled job reconnects a dropped connection
		PushTestHost.disconnect();
		Robolectric.buildService(UPNSJobService.class, job).create().startCommand(0, 1);
		waitFor("MQTT connection", PushTestHost::connected);
	}

	@Test
	public void receiveAndReadConfirmReachTheServer() throws Exception {
		host.registerUser("user1");
		push.sendPushMessage(host.app, "hi", "", "user1", "0002");
		String json = host.await(".UPNS_MESSAGE_ARRIVED", null).getStringExtra("JSON");

		push.pushMessageReceiveConfirm(host.app, json);
		assertTrue(host.result(".RECEIVE_CONFIRM").contains("RESULT_CODE=200"));
		push.pushMessageReadConfirm(host.app, json, "1");
		assertTrue(host.result(".READ_CONFIRM").contains("RESULT_CODE=200"));

		Map<String, String> received = host.server.receipts.get(0);
		// STATUS_KIND 2 marks the receive confirm and 3 the read confirm. The read confirm's
		// MESSAGEUNIQUEKEY is the arrived MESSAGEID, and BADGENO is the 1 passed in.
		assertEquals("2", received.get("STATUS_KIND"));
		assertEquals("1", received.get("SEQNO"));
		Map<String, String> read = host.server.receipts.get(1);
		assertEquals("3", read.get("STATUS_KIND"));
		assertEquals(new JSONObject(json).getString("MESSAGEID"), read.get("MESSAGEUNIQUEKEY"));
		assertEquals("1", read.get("BADGENO"));
	}

	@Test
	public void manualReceiveConfirmAcknowledgesTheMqttMessage() throws Exception {
		host.registerUser("user1");
		// The service is stopped and manual confirm stored before restarting, so the new
		// connection starts in manual mode and leaves messages unacknowledged until confirmed.
		push.stopPushService(host.app);
		shadowOf(Looper.getMainLooper()).idle();
		PushUtils.setStringToStorage("KEY_RECEIVE_CONFIRM_TYPE", "manual", host.app);
		push.startPushService(host.app);
		waitFor("MQTT connection", PushTestHost::connected);

		push.sendPushMessage(host.app, "acked", "", "user1", "0002");
		push.sendPushMessage(host.app, "not acked", "", "user1", "0002");
		waitFor("two messages", () -> arrived().size() == 2);
		Intent acked = host.find(".UPNS_MESSAGE_ARRIVED", null);
		// The loaded config is also set to manual before the confirm call.
		push.getPushConfigInfo(host.app).setReceiveConfirmType("manual");
		push.upnsMessageReceiveConfirm(host.app, acked.getStringExtra("UPNSMESSAGEID"));
		shadowOf(Looper.getMainLooper()).idle();

		// the broker sends again only what was not acknowledged
		UPNSJobService.stop();
		host.received.clear();
		push.startPushService(host.app);
		waitFor("the unacknowledged message again", () -> arrived().size() == 1);
		Thread.sleep(500);
		List<Intent> again = arrived();
		assertEquals(1, again.size());
		assertEquals("not acked", new JSONObject(again.get(0).getStringExtra("JSON")).getString("MESSAGE"));
	}

	private List<Intent> arrived() {
		// Matches on the suffix, because received actions carry the package name in front.
		return host.received.stream().filter(i -> i.getAction().endsWith(".UPNS_MESSAGE_ARRIVED")).toList();
	}

	@Test
	public void registerAndUnregisterUserGroup() throws Exception {
		host.registerUser("user1");
		push.registerUserGroup(host.app, "G1");
		assertTrue(host.result(".REG_GROUP").contains("RESULT_CODE=200"));
		assertTrue(host.server.groups.get("user1").contains("G1"));
		push.unregisterUserGroup(host.app, "G1");
		assertTrue(host.result(".UNREG_GROUP").contains("RESULT_CODE=200"));
		assertFalse(host.server.groups.get("user1").contains("G1"));
	}

	@Test
	public void initBadgeNoClampsAndSetDeviceBadgeCountBroadcasts() throws Exception {
		String psid = host.registerUser("user1");
		// 1500 is expected to be clamped to 1000; the GCM test shows -5 becoming 0.
		push.initBadgeNo(host.app, "1500");
		assertTrue(host.result(".INITBADGENO").contains("RESULT_CODE=200"));
		assertEquals("1000", host.server.registrations.get(psid).get("BADGENO"));

		push.setDeviceBadgeCount(host.app, "3");
		// setDeviceBadgeCount is expected to send the BADGE_COUNT_UPDATE broadcast with the count
		// as an int and the app's package name.
		Intent badge = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
		assertEquals(3, badge.getIntExtra("badge_count", -1));
		assertEquals(host.app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
	}

	@Test
	public void upnsSubscribeSubscribesAgain() throws Exception {
		String psid = host.registerUser("user1");
		// Counted after registration, which already subscribed once. upnsSubscribe must add
		// exactly one more subscription, on the PSID.
		int before = host.server.subscriptions.size();
		push.upnsSubscribe(host.app);
		waitFor("subscription", () -> host.server.subscriptions.size() == before + 1);
		assertEquals(psid, host.server.subscriptions.get(before));
	}

	@Test
	public void bootTakesTheServerConfigurationAndSchedulesTheJob() throws Exception {
		host.registerUser("user1");
		// Server values the boot path is expected to apply: KEEPALIVE_PERIOD 2 gives an MQTT
		// keep-alive of 120 (2 × 60), and RECONNECT_PERIOD 3 gives 180000 ms. SERVICE_STOP Y sets
		// UPNS_STOP, which the test waits on as the sign that the configuration arrived.
		host.server.configuration.put("KEEPALIVE_PERIOD", "2");
		host.server.configuration.put("RECONNECT_PERIOD", "3");
		host.server.configuration.put("SERVICE_STOP", "Y");
		shadowOf(host.app).clearStartedServices();

		host.app.sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		waitFor("server configuration", () -> PushUtils.getBoolFromStorage("UPNS_STOP", host.app, false));
		assertEquals(120, PushUtils.getMqttKeepAliveTime(host.app));
		assertEquals(3 * 60 * 1000, PushUtils.getLongFromStorage("CBS_LASTCONNECTION_INTERVAL", host.app));
		Intent job = shadowOf(host.app).getNextStartedService();
		assertEquals(UPNSJobService.class.getName(), job.getComponent().getClassName());
		assertEquals(".START_PUSHSERVICE", job.getStringExtra("ACTION"));

		// once started, a network that comes back brings the connection back
		waitFor("MQTT connection", PushTestHost::connected);
		// With the job running, a CONNECTIVITY_ACTION broadcast after a drop is expected to
		// reconnect.
		PushTestHost.disconnect();
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("MQTT connection", PushTestHost::connected);
	}

	@Test
	public void reallocateTakesTheUpnsAddressFromTheServer() throws Exception {
		host.registerUser("user1");
		// Port 1 is stored as the broker address, so only an address from reAllocateUpns.ctl can
		// bring the connection back.
		PushUtils.setStringToStorage("UPNS_SERVER_URL", "tcp://127.0.0.1:1", host.app);
		Intent reallocate = new Intent(host.app.getPackageName() + ".RESTART_PUSHSERVICE").putExtra("ACTION", ".REALLOCATE_PUSHSERVICE");
		host.app.sendBroadcast(reallocate);
		// Advancing the looper clock two minutes lets delayed reallocation work run without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		waitFor("reallocation", () -> host.server.calls.contains("reAllocateUpns.ctl"));
		waitFor("new address", () -> host.stored("UPNS_SERVER_URL").equals("tcp://127.0.0.1:" + host.server.getMqttPort()));
		waitFor("MQTT connection", PushTestHost::connected);
	}

	@Test
	public void lostConnectionRetriesOnAlarmsThenReallocates() throws Exception {
		host.registerUser("user1");
		// With the broker down, the library should schedule a .RESTART_PUSHSERVICE alarm and
		// report no connection.
		host.server.stopBroker();
		ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
		waitFor("reconnect alarm", () -> alarms.peekNextScheduledAlarm() != null && !connected());
		Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(host.app.getPackageName() + ".RESTART_PUSHSERVICE", alarm.getAction());

		// each alarm tries once; after three failed tries the next alarm reallocates
		for (int i = 0; i < 4; i++) {
			assertEquals(".RESTART_PUSHSERVICE", alarm.getStringExtra("ACTION"));
			// The current alarm is cancelled before firing its intent, so peekNextScheduledAlarm
			// then shows only the alarm scheduled by this try.
			host.app.getSystemService(AlarmManager.class).cancel(alarms.peekNextScheduledAlarm().operation);
			host.app.sendBroadcast(alarm);
			waitFor("next alarm", () -> alarms.peekNextScheduledAlarm() != null);
			alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		}
		// After four restart alarms have fired (the first one plus three scheduled by failed
		// tries), the next alarm is expected to carry the reallocate action.
		assertEquals(".REALLOCATE_PUSHSERVICE", alarm.getStringExtra("ACTION"));

		// The broker is back, so firing the reallocate alarm should fetch the address from the
		// server and reconnect.
		host.server.startBroker();
		host.app.sendBroadcast(alarm);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		waitFor("reallocation", () -> host.server.calls.contains("reAllocateUpns.ctl"));
		waitFor("MQTT connection", PushTestHost::connected);
	}
}
