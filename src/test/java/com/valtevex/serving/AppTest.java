package com.valtevex.serving;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.shopserver.ShopServer;

/**
 * What the app's test classes share: the stand-in server for the class, started before the app loads UrlUtils,
 * and the end of each test's run as the end of its process (AppRun.closeAll).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The stand-in server's base URL. */
	protected static String sBase;

	@BeforeClass
	public static void startServer() {
		// Static, so every test in the class uses this one URL.
		sBase = AppRun.startServer();
	}

	@After
	public void endRun() {
		// Runs after each test, failed ones included, so state does not leak into the next.
		AppRun.closeAll();
	}

	@AfterClass
	public static void stopServer() {
		// Stopped once, after the class's last test.
		ShopServer.stop();
	}
}
