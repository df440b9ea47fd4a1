package m.client.push.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.Map;

import m.client.push.library.service.UPNSJobService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpnsJobsTest {
	private PushTestHost host;

	@Before
	public void setUp() throws Exception {
		host = new PushTestHost();
		host.init();
	}

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void registerServiceAndUserThenSendAndReceiveMessage() throws Exception {
		PushManager.getInstance().registerServiceAndUser(host.app, "user1", "User One");
		Intent done = host.await(".ACTION_COMPLETED", ".REG_SERVICE_AND_USER");
		assertTrue(done.getStringExtra("RESULT"), done.getStringExtra("RESULT").contains("RESULT_CODE=200"));
		String psid = host.stored("UPNS_PSID");
		Map<String, String> registration = host.server.registrations.get(psid);
		assertEquals("user1", registration.get("CUID"));
		assertEquals("User One", registration.get("CNAME"));
		PushTestHost.waitFor("MQTT connection", () -> UPNSJobService.mConnection != null && UPNSJobService.mConnection.isConnected());

		PushManager.getInstance().sendPushMessage(host.app, "hello 한글", "ext=1", "user1", "0002");
		Intent arrived = host.await(".UPNS_MESSAGE_ARRIVED", null);
		JSONObject json = new JSONObject(arrived.getStringExtra("JSON"));
		assertEquals("hello 한글", json.getString("MESSAGE"));
		assertEquals(psid, json.getString("PSID"));
		assertEquals("1", json.getString("SEQNO"));
		assertNotNull(arrived.getStringExtra("UPNSMESSAGEID"));
	}
}
