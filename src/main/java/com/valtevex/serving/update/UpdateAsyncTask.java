/*
 * Runs one of two update jobs off the main thread, chosen by the first integer argument: fetching
 * the remote version document and handing its text to ApkUpdate for parsing, or queuing the latest
 * package with the system DownloadManager and storing the returned request id in ApkUpdate. The
 * job type is kept in a field so that onPostExecute, back on the main thread, can post an
 * AppVersionEvent after a version check. A static cancel flag shared by every instance suppresses
 * that callback.
 */
package com.valtevex.serving.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.valtevex.serving.event.AppVersionEvent;
import com.valtevex.serving.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 应用程序更新的异步任务
 * 
 */
public class UpdateAsyncTask extends AsyncTask<Integer, Object, Object> {
	private static final String TAG = "UpdateAsyncTask";
	/**
	 * Static, so one call to setbIsCancel affects every task, including ones already running, and
	 * it stays set until setbIsCancel is called again.
	 */
	private static boolean bIsCancel = false;
	// 1 查询apk版本号 2 下载最新版本
	private int taskType;

	/**
	 * 获取任务取消标志
	 */
	public static boolean isbIsCancel() {
		return bIsCancel;
	}

	/**
	 * 设置任务取消标志，用于决定是否执行回调方法
	 */
	public static void setbIsCancel(boolean bIsCancel) {
		Log.d(TAG, "YYAsyncTask---->task is canceled");
		UpdateAsyncTask.bIsCancel = bIsCancel;
	}

	@Override
	protected Object doInBackground(Integer... params) {
		// Read before the try block, so calling execute with no arguments throws here instead of
		// being logged.
		this.taskType = params[0];
		try {
			switch (taskType) {
			case ApkUpdate.TASK_ITEM_DOWN_APK_VERSION:
				// 获取远程版本号
				String pak_ver_url = ApkUpdate.remote_apk_xml_url;
				Log.d(TAG, "apk_ver:" + pak_ver_url);
				String strResult = HttpDownLoad.download(pak_ver_url, false);
				// An empty response is not parsed. Any exception, including one from the download,
				// is caught and logged, and onPostExecute still posts the event.
				if (strResult.length() > 0) {
					Log.d(TAG, strResult);
					ApkUpdate.parseQFPakVerXml(strResult);
				} 
				break;
			case ApkUpdate.TASK_ITEM_DOWN_APK_FILE:
				// 下载最新版本
				String apkUrl = ApkUpdate.getLatestPakUrl();

				DownloadManager downloadManager = (DownloadManager) Utils.applicationContext
						.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(apkUrl);
				DownloadManager.Request request = new DownloadManager.Request(uri);
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				// For a URL ending in "app.apk" the extension is "apk", which maps to the Android
				// package MIME type; with no extension the type may be null.
				String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkUrl));
				request.setMimeType(mimeString);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				request.setTitle("示例应用");
				request.setDescription("正在下载示例应用");
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
				ApkUpdate.setlCurApkReqId(downloadManager.enqueue(request));
				break;
			}
		} catch (Exception e) {
			Log.e(TAG, "an error occured when update", e);
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Only the version check posts an event; the download job ends once it is queued, since
		// DownloadManager finishes it later.
		if (!isbIsCancel()) {
			switch (taskType) {
			case ApkUpdate.TASK_ITEM_DOWN_APK_VERSION:
				Log.d(TAG, "版本信息获取完毕：");
				EventBus.getDefault().post(new AppVersionEvent());
				break;
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}
}
