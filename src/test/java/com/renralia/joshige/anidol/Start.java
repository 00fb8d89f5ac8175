package com.renralia.joshige.anidol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under its host, Robolectric (see README): starts the stand-in server and the
 * app from its launcher intent, then runs it for -Dstart.seconds (default 20), printing what it
 * shows. Not a test: surefire runs it only when asked for with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost().startServer();
		try {
			host.launch();
			host.until(() -> false, Long.getLong("start.seconds", 20) * 1000);
			AttentionActivity attention = host.top(AttentionActivity.class);
			if (attention != null) {
				System.out.println("[app] attention: latest version code from the server = " + AttentionActivity.latestAppVersionCode);
			}
		} finally {
			host.stopServer();
		}
	}
}
