/*
 * Drives the app's self-update flow under Robolectric. ShopServer is set to offer an APK version,
 * MainActivity is launched, and three simulated seconds let the delayed version check run. The
 * tests then read the update dialog, the download notification, the exit prompt and the install
 * intent. setUp clears ApkUpdate's statics and DownloadManager's APK task before each test,
 * because the JVM keeps statics from one Robolectric application to the next. tearDown sets
 * ShopServer back to version 1, "1.0", so a raised version cannot reach the following test.
 */
package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.download.DownloadManager;
import com.valtevex.serving.update.ApkUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.shopserver.ShopServer;

/** The update check 3 s after MainActivity starts, its dialog, the APK download from it and the installer hand-over. */
public class UpdateJobsTest extends AppTest {
	/**
	 * Each test's application is a new process to the app, but the JVM keeps its statics: start them as new (the
	 * services held are the last application's).
	 */
	@Before
	public void setUp() throws Exception {
		newProcess();
	}

	/**
	 * WebJobsTest also calls this from its own setUp. Any further static that ApkUpdate or
	 * DownloadManager keeps between runs must be cleared here too, or an earlier test's found
	 * version or download task would still be set in later tests.
	 */
	static void newProcess() throws Exception {
		ApkUpdate.versionNameLatest = "";
		ApkUpdate.setHasNew(false);
		ApkUpdate.setNeedHint(false);
		// With the task cleared, closingTheDialogDropsTheHintAndDownloadsNothing can assert that
		// it is still null, which proves no download was created.
		DownloadManager.getInstance().yiyiApkDownloadItem = null;
	}

	@After
	public void tearDown() {
		ShopServer.setApkVersion(1, "1.0");
	}

	/** Starts the app with the stand-in offering a newer version and lets the 3 s pass; gives the update dialog. */
	private static Dialog updateDialog(MainActivity main) {
		// This must hold before time passes. A dialog already showing here would mean the check
		// ran before the 3 s delay, and the dialog read afterwards would not prove that the
		// delayed check made it.
		assertNull(ShadowDialog.getLatestDialog());
		AppRun.passSeconds(3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		return dialog;
	}

	/**
	 * Reads a TextView in the dialog's layout by id. A missing id gives a NullPointerException,
	 * and a view of another type gives a ClassCastException.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Returns what the shadowed NotificationManager holds right now, so a cancelled notification
	 * is no longer in the list.
	 */
	private static List<Notification> notifications(MainActivity main) {
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static void back(MainActivity main) {
		// Sends only the key-down event, which is enough for MainActivity to show its exit prompt
		// or its toast in the tests below.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void newerVersionShowsTheUpdateDialogOnce() {
		ShopServer.setApkVersion(2, "1.1");
		MainActivity main = AppRun.launch();
		Dialog dialog = updateDialog(main);
		assertEquals("发现新版本", text(dialog, R.id.title));
		assertEquals("新版本\n修复问题", text(dialog, R.id.message));
		assertEquals("立即更新", text(dialog, R.id.positiveButton));
		// a later check finds the same version: no second dialog
		ApkUpdate.GetRemoteApkVerion(true);
		// The reply to the repeated check has to be handled before the dialogs are counted;
		// otherwise the count of one would pass even if a second dialog were due.
		AppRun.waitForReplies();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void updateNowDownloadsWithNotificationThenHandsTheApkToTheInstaller() {
		ShopServer.setApkVersion(2, "1.1");
		MainActivity main = AppRun.launch();
		Dialog dialog = updateDialog(main);
		synchronized (ShopServer.class) { // the stand-in holds its answer back: the download is under way
			dialog.findViewById(R.id.positiveButton).performClick();
			AppRun.waitForReplies();
			List<Notification> shown = notifications(main);
			assertEquals(1, shown.size());
			// No bytes have arrived yet, so the title shows one task at 0 percent. The ticker
			// carries the version name 1.1 set on ShopServer above.
			assertEquals("正在下载1个任务(0%)", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("示例应用1.1开始下载", shown.get(0).tickerText.toString());
			back(main);
			Dialog exit = ShadowDialog.getLatestDialog();
			assertEquals("正在下载，退出将中断下载，确定退出吗？", text(exit, R.id.message));
			// The negative button closes the prompt and keeps the activity running, so the
			// download can go on once the lock is released.
			exit.findViewById(R.id.negativeButton).performClick();
			assertFalse(main.isFinishing());
		}
		// This runs after the synchronized block has ended, so ShopServer can answer now. The
		// download completes, its notification is cancelled and the installer intent is started.
		AppRun.waitForReplies();
		assertTrue(notifications(main).isEmpty());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file URI whose path is the saved APK. The expected size, 48 *
		// 1024 = 49152 bytes, must match what ShopServer sends for version 1.1.
		File apk = new File(install.getData().getPath());
		assertEquals("serving-1.1.apk", apk.getName());
		assertEquals(48 * 1024, apk.length());
	}

	@Test
	public void currentAppGetsNoDialog() {
		MainActivity main = AppRun.launch();
		AppRun.passSeconds(3);
		// At ShopServer's default version the check still records 1.0 as the latest name, but
		// hasNew stays false, so no dialog is made.
		assertEquals("1.0", ApkUpdate.getVersionNameLatest());
		assertFalse(ApkUpdate.isHasNew());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void closingTheDialogDropsTheHintAndDownloadsNothing() {
		ShopServer.setApkVersion(2, "1.1");
		MainActivity main = AppRun.launch();
		Dialog dialog = updateDialog(main);
		// dialog_close is a separate control from the two buttons. Clicking it must also clear the
		// need-hint flag.
		dialog.findViewById(R.id.dialog_close).performClick();
		AppRun.waitForReplies();
		assertFalse(dialog.isShowing());
		assertFalse(ApkUpdate.isNeedHint());
		assertNull(DownloadManager.getInstance().yiyiApkDownloadItem);
		assertTrue(notifications(main).isEmpty());
	}

	@Test
	public void failedDownloadClearsItsNotificationAndBackGivesTheToast() {
		ShopServer.setApkVersion(2, "1.1");
		MainActivity main = AppRun.launch();
		Dialog dialog = updateDialog(main);
		ShopServer.setApkVersion(2, "1.2"); // the offered APK is gone from the server
		dialog.findViewById(R.id.positiveButton).performClick();
		AppRun.waitForReplies();
		// 16 is the same end status that DownloadManagerTest waits for when a file is missing.
		assertEquals(16, DownloadManager.getInstance().yiyiApkDownloadItem.getTaskStatus());
		assertTrue(notifications(main).isEmpty());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Once the download has failed there is nothing left to interrupt, so back gives the
		// press-again toast instead of the exit prompt. The shown-dialog count of one confirms
		// that no prompt opened.
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
