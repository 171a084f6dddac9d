/*
 * Tests DownloadManager against ShopServer's HTTP answers. The APK task must reach status 4 and
 * match a direct fetch byte for byte, adding a finished task again must do nothing, a truncated
 * file must resume, and a missing file must end in status 16. A queued task must start on another
 * task's end event, and sortList must put downloading tasks first. waitForStatus and the
 * queued-task loop poll for up to ten rounds of AppRun.waitForReplies before asserting the status.
 */
package com.valtevex.serving.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.model.DownloadTask;
import com.valtevex.serving.update.ApkUpdate;
import com.valtevex.serving.update.HttpDownLoad;
import com.valtevex.serving.utils.UrlUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;

public class DownloadManagerTest extends AppTest {
	/**
	 * Reads yiyiApkDownloadItem once, so the task must already exist when this is called; the same
	 * object is then polled.
	 */
	private static DownloadTask waitForStatus(int status) {
		DownloadTask task = DownloadManager.getInstance().yiyiApkDownloadItem;
		for (int i = 0; i < 10 && task.getTaskStatus() != status; i++) {
			AppRun.waitForReplies();
		}
		assertEquals(status, task.getTaskStatus());
		return task;
	}

	/**
	 * Reads the URL with plain java.net, outside DownloadManager, to get the expected bytes. The
	 * loop stops when read returns -1 at end of stream.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void apkTaskDownloadsOnceAndResumesFromWhatIsOnDisk() throws Exception {
		DownloadManager.getInstance().yiyiApkDownloadItem = null;
		// parseQFPakVerXml sets ApkUpdate's latest package URL from the version file fetched here,
		// so getLatestPakUrl is only usable after this call.
		ApkUpdate.parseQFPakVerXml(HttpDownLoad.download(UrlUtils.DOWN_APK_URL, false));
		byte[] apk = fetch(ApkUpdate.getLatestPakUrl());

		ApkUpdate.downLoadApk(false, "app", "des");
		DownloadTask task = waitForStatus(4);
		File file = new File(task.getStrLocalFile());
		assertTrue(file.getName().endsWith(".apk"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		// a finished task is not downloaded again
		assertEquals(4, DownloadManager.getInstance().AddTask(ApkUpdate.getLatestPakUrl(), "app", "des", 0, "com.valtevex.serving"));

		// a broken-off task goes on from the bytes already saved
		RandomAccessFile part = new RandomAccessFile(file, "rw");
		// Cutting the file to 20000 bytes and setting status 16 makes the task look broken off.
		// AddTask then returns 1 instead of 4, and the finished file must again match the fetched
		// bytes at the same path.
		part.setLength(20000);
		part.close();
		task.setTaskStatus(16);
		assertEquals(1, DownloadManager.getInstance().AddTask(ApkUpdate.getLatestPakUrl(), "app", "des", 0, "com.valtevex.serving"));
		waitForStatus(4);
		assertEquals(file.getAbsolutePath(), task.getStrLocalFile());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void missingFileEndsInError() {
		DownloadManager.getInstance().yiyiApkDownloadItem = null;
		// The host prefix is the real one but this file name is not served, so the task ends at 16
		// instead of 4.
		DownloadManager.getInstance().AddTask(UrlUtils.HTTP_STATIC_HEADER + "/download/android/none.apk", "app", "des", 0, "x");
		waitForStatus(16);
	}

	@Test
	public void queuedTaskResumesAfterQuitAndReload() throws Exception {
		DownloadManager manager = DownloadManager.getInstance();
		manager.Quit();
		manager.loadData();
		ApkUpdate.parseQFPakVerXml(HttpDownLoad.download(UrlUtils.DOWN_APK_URL, false));
		DownloadTask queued = new DownloadTask();
		queued.setTaskType(1);
		queued.setId(7);
		queued.setTitle("game");
		queued.setTaskKey("com.example.game");
		queued.setObjUrl(ApkUpdate.getLatestPakUrl());
		// Status 1 is the waiting state that the end event is expected to pick up; the loop below
		// waits for it to become 4.
		queued.setTaskStatus(1);
		manager.allDowmloadListItem.add(queued);

		// Posts a task-end event with the arguments 1 and 8. The test expects this event on its
		// own to start the queued task added above.
		DownloadEventReceiver.getInstance().OnTaskEnd(1, 8);
		for (int i = 0; i < 10 && queued.getTaskStatus() != 4; i++) {
			AppRun.waitForReplies();
		}
		assertEquals(4, queued.getTaskStatus());
	}

	@Test
	public void sortPutsDownloadingTasksFirst() {
		DownloadManager manager = DownloadManager.getInstance();
		manager.loadData();
		for (int i = 0; i < 64; i++) {
			DownloadTask task = new DownloadTask();
			// The first 32 of the 64 tasks are finished (4) and the other 32 are downloading.
			// Because the finished tasks start at the front, the first element only changes if
			// sortList moves downloading tasks ahead.
			task.setTaskStatus(i < 32 ? 4 : DownloadTask.ITEM_STATUS_DOWNLOADING);
			manager.allDowmloadListItem.add(task);
		}
		manager.sortList();
		assertEquals(DownloadTask.ITEM_STATUS_DOWNLOADING, manager.allDowmloadListItem.get(0).getTaskStatus());
	}
}
