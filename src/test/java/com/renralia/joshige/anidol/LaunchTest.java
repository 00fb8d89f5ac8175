package com.renralia.joshige.anidol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1, launch: the logo, then the attention screen with the version the server gives. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stopServer();
	}

	@Test
	public void logoThenAttentionWithTheServersVersion() throws Exception {
		host.writeData("version.json", "{\"version\":9,\"update_type\":2}");
		host.startServer();

		host.launch();
		assertTrue(host.until(() -> host.top() instanceof AttentionActivity, 20000));
		assertTrue(host.until(() -> AttentionActivity.latestAppVersionCode == 9, 10000));
		assertEquals("[screen: LogoActivity, screen: AttentionActivity, finished: LogoActivity]", host.log.toString());
	}
}
