/*
 * Gives every test a new PushTestHost and the PushManager singleton. beforeInit runs before
 * host.init, so storage seeded there is what initialisation reads, and the host is closed after
 * each test.
 */
package m.client.push.library;

import org.junit.After;
import org.junit.Before;

/**
 * A test on a fresh host whose library is initialised against the stand-in servers.
 */
public abstract class HostedCase {
	protected PushTestHost host;
	protected PushManager push;

	@Before
	public void startHost() throws Exception {
		host = new PushTestHost();
		push = PushManager.getInstance();
		beforeInit();
		host.init();
	}

	/** What the app had stored before it starts. */
	protected void beforeInit() throws Exception {
	}

	@After
	public void stopHost() throws Exception {
		host.close();
	}
}
