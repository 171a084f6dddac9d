package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Back on the main screen. A second back within 2 s calls System.exit, which would end the test's JVM: tested up
 * to that call (and, while a download runs, in UpdateJobsTest).
 */
public class ExitJobsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		// Each test starts from the same state UpdateJobsTest.newProcess sets up, so an earlier
		// test's screens or login are not carried over.
		UpdateJobsTest.newProcess();
	}

	@Test
	public void backOnTheMainScreenAsksForASecondBack() {
		MainActivity main = AppRun.launch();
		// Only one back is sent. A second one within 2 s would call System.exit and end the JVM
		// running the tests.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back neither finishes the screen nor opens a dialog. Only the toast asks for
		// the second press.
		assertFalse(main.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
