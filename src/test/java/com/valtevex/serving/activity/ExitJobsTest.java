package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import com.valtevex.serving.AppRun;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.shopserver.ShopServer;

/**
 * Back on the main screen. A second back within 2 s calls System.exit, which would end the test's JVM: tested up
 * to that call (and, while a download runs, in UpdateJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ExitJobsTest {
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@Before
	public void setUp() throws Exception {
		UpdateJobsTest.newProcess();
	}

	@After
	public void tearDown() {
		AppRun.closeAll();
	}

	@AfterClass
	public static void stopServer() {
		ShopServer.stop();
	}

	@Test
	public void backOnTheMainScreenAsksForASecondBack() {
		MainActivity main = AppRun.launch();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
