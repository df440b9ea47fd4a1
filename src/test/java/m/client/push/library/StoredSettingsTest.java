/*
 * Checks what initPushServer and the PushManager setters keep in storage. The PushTestHost here is
 * built without HostedCase, so each test decides whether and how init runs. prefs opens the raw
 * preferences file, letting a test seed a plain value and then see whether it is still readable
 * there, while host.stored and PushUtils read through the library. tearDown closes the host the
 * same way HostedCase does.
 */
package m.client.push.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;

import m.client.push.library.common.PushConfigInfo;
import m.client.push.library.common.PushLog;
import m.client.push.library.utils.PushUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StoredSettingsTest {
	private PushTestHost host;
	private PushManager push;

	@Before
	public void setUp() throws Exception {
		host = new PushTestHost();
		push = PushManager.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	private SharedPreferences prefs() {
		return host.app.getSharedPreferences(host.app.getPackageName() + ".PUSH_CONFIG_40", 0);
	}

	@Test
	public void initPushServerLoadsTheSettingsEncryptsStoredInfoAndTakesParams() throws Exception {
		// A plain CUID written before init is expected to vanish from the raw file, yet still be
		// readable through PushUtils. So init re-stores existing values under keys that are not
		// plain text.
		prefs().edit().putString("CUID", "stored-before").commit();
		// Port 1 only needs to be a syntactically valid URL: nothing here sends a request. The
		// stored URL gains a trailing slash, as the assertions below show.
		push.initPushServer(host.app, new JSONObject().put("CUSTOM_RECEIVER_SERVER_URL", "http://127.0.0.1:1")
				.put("CNAME", "Given Name").put("DEVICE_ID", "device-7"));

		assertFalse(prefs().contains("CUID"));
		assertEquals("stored-before", host.stored("CUID"));
		assertEquals("Given Name", host.stored("CNAME"));
		assertEquals("device-7", PushUtils.getDeviceId(host.app));
		assertEquals("http://127.0.0.1:1/", host.stored("RECEIVER_SERVER_URL"));

		PushConfigInfo config = push.getPushConfigInfo(host.app);
		assertEquals("http://127.0.0.1:1/", config.getReceiverServerUrl());
		// Defaults when initPushServer receives only these parameters: UPNS, inapp, auto confirm,
		// version 4.1, user policy, a 60000 keep-alive and a 10000 receiver timeout.
		assertEquals("UPNS", config.getPushType());
		assertEquals("inapp", config.getUpnsServiceType());
		assertEquals("auto", config.getReceiveConfirmType());
		assertEquals("4.1", config.getVersion());
		assertEquals("user", config.getServerPolicy());
		assertEquals(60000, PushUtils.getKeepAliveTime(host.app));
		assertEquals(10000, PushUtils.getIntFromStorage("KEY_RECEIVER_SERVER_TIMEOUT", host.app));
	}

	@Test
	public void upnsServerUrlSettingReachesTheConfig() throws Exception {
		push.initPushServer(host.app, new JSONObject().put("CUSTOM_UPNS_SERVER_URL", "tcp://127.0.0.1:1883"));
		assertEquals("tcp://127.0.0.1:1883", push.getPushConfigInfo(host.app).getUpnsServerUrl());
	}

	@Test
	public void removeUserInfoClearsTheUserInfo() throws Exception {
		host.init();
		push.setUserInfo(host.app, "user9", "Nine", "010-1234");
		JSONObject info = push.getUserInfo(host.app);
		assertEquals("user9", info.getString("CLIENT_UID"));
		assertEquals("Nine", info.getString("CLIENT_NAME"));

		push.removeUserInfo(host.app);
		info = push.getUserInfo(host.app);
		assertEquals("", info.getString("CLIENT_UID"));
		assertEquals("", info.getString("CLIENT_NAME"));
		// The default none is not returned, so PHONENUM is expected to remain stored as an empty
		// string rather than be removed.
		assertEquals("", PushUtils.getStringFromStorage("PHONENUM", host.app, "none"));
	}

	@Test
	public void callbackJsonDataAndKeepAliveSettingsAreKept() throws Exception {
		host.init();
		push.setCurrentCallback(host.app, "onPush");
		assertEquals("onPush", push.getCurrentCallback(host.app));

		// hasPushJsonData answers with the strings SUCCESS or FAIL, not a boolean.
		assertEquals("FAIL", push.hasPushJsonData(host.app));
		push.setPushJsonData(host.app, "{\"a\":1}");
		assertEquals("{\"a\":1}", push.getPushJsonData(host.app));
		assertEquals("SUCCESS", push.hasPushJsonData(host.app));
		push.removePushJsonData(host.app);
		assertEquals("FAIL", push.hasPushJsonData(host.app));

		push.setKeepAliveInterval(host.app, 30000);
		assertEquals(30000, PushUtils.getKeepAliveTime(host.app));
		// Both intervals read back exactly as given, with no unit conversion on the way into
		// storage.
		push.setMqttKeepAliveInterval(host.app, 45);
		assertEquals(45, PushUtils.getMqttKeepAliveTime(host.app));
	}

	@Test
	public void debugLinesFollowTheDebugSettingAndFileLoggingWritesEveryLine() throws Exception {
		host.init();
		// ShadowLog captures android.util.Log output. With debug off, PushLog.d is expected to
		// write nothing, so only the first line appears.
		push.setPushDebugOn(true);
		PushLog.d("StoredSettingsTest", "debug on");
		push.setPushDebugOn(false);
		PushLog.d("StoredSettingsTest", "debug off");
		assertTrue(ShadowLog.getLogsForTag("StoredSettingsTest").stream().anyMatch(l -> l.msg.equals("debug on") && l.type == Log.DEBUG));
		assertFalse(ShadowLog.getLogsForTag("StoredSettingsTest").stream().anyMatch(l -> l.msg.equals("debug off")));

		// While file logging is on, the file gets lines in the D/tag: message form. After
		// setUseFileLogDisable, even an error line is not written.
		PushLog.setUseFileLogging(host.app, "Y", false);
		PushLog.d("StoredSettingsTest", "to the file");
		PushLog.setUseFileLogDisable();
		PushLog.e("StoredSettingsTest", "not to the file");
		String file = Files.readString(new File(host.app.getFilesDir(), PushLog.LOG_FILE_NAME).toPath());
		assertTrue(file, file.contains("D/StoredSettingsTest: to the file"));
		assertFalse(file.contains("not to the file"));
	}
}
