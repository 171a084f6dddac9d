/*
 * Base for background download jobs built on AsyncTask; subclasses do the work while this class
 * holds shared task state and helpers. A DownloadTask is attached with setmItem, and most helpers
 * read or write progress, length, status and paths through it, returning defaults or doing nothing
 * when it is null. startDownload marks the task as downloading and tells DownloadEventReceiver.
 * retry opens an HTTP range connection with repeated attempts. isCanceled combines a local flag,
 * global flags in DownloadManager and the task's status.
 */
package com.valtevex.serving.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtevex.serving.model.DownloadTask;
import com.valtevex.serving.utils.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBase extends AsyncTask<DownloadTask, Object, Object> {
	/**
	 * Result codes; the base getObjType always reports OBJ_TYPE_UNKOWN.
	 */
	public static final int REQ_RESULT_OK = 1;
	public static final int REQ_RESULT_ERR = 2;
	public static final int REQ_RESULT_IGNORE = 3;

	public static final int OBJ_TYPE_UNKOWN = 0;
	public static final int OBJ_TYPE_MP4 = 1;
	public static final int OBJ_TYPE_APK = 2;
	public static final int OBJ_TYPE_M3U8 = 3;

	protected String TAG = getClass().getSimpleName();

	protected DownloadTask mItem = null;
	private boolean bcanceled = false;
	/**
	 * Counts reconnect attempts in retry and is not reset there; startDownload or setRetryTimes
	 * resets it.
	 */
	protected int retryTimes = 0;
	protected Context m_context;

	public DownloadBase() {
		retryTimes = 0;
	}

	public int getObjType() {
		return OBJ_TYPE_UNKOWN;
	}
	

	/**
	 * Both APK task types map to DownloaderForApk; any other type gives null, so callers must
	 * check.
	 */
	public static DownloadBase createDownObjInstance(int taskType) {
		DownloadBase downloadObj = null;
		if(taskType==DownloadTask.ITEM_TYPE_GAMEAPK||taskType==DownloadTask.ITEM_TYPE_YIYIAPK){
			downloadObj = new DownloaderForApk();
		}
		return downloadObj;
	}

	public void init(Context con) {

	}
	
	/**
	 * Requires mItem to be set, since the receiver call reads its type and id without a null
	 * check.
	 */
	public void startDownload(){
		retryTimes = 0;
		this.setStatus(DownloadTask.ITEM_STATUS_DOWNLOADING);
		DownloadEventReceiver.getInstance().OnTaskBegin(this.mItem.getTaskType(), this.mItem.getId());
	}

	/**
	 * Returns an open connection or null, sending range as the RANGE header. Each failure recurses
	 * with retryTimes+1 while it is below 5 and the task is not canceled. Starting from 0 with
	 * fromReTry false, that is up to six attempts: the first retry runs at once and later ones
	 * wait 3 s.
	 */
	protected HttpURLConnection retry(String surl, String range, boolean fromReTry) {
		HttpURLConnection urlConn = null;
		try {
			URL url = new URL(surl);
			urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestProperty("RANGE", range);
			int responseCode = urlConn.getResponseCode();
			Log.d(TAG, "responseCode:" + responseCode);
			int CurRequestTotalLen = urlConn.getContentLength();
			if(this.mItem != null){
				if(CurRequestTotalLen > 0){
					int avaliableLenth = (int)FileUtils.calculateSize(FileUtils.getStatFs(this.mItem.getStrLocalFile()));
					// Integer division to whole megabytes: 5,500,000 bytes gives 5, so a file
					// under 1 MiB gives 0 here.
					int curFileLenth = CurRequestTotalLen/(1024 * 1024);
					if(avaliableLenth < curFileLenth){
						this.mItem.setNoMoreStorageSpace(true);
						// Returns at once, without retrying.
						return null;
					}else{
						this.mItem.setNoMoreStorageSpace(false);
					}
				}
			}
			Log.d(TAG, "CurRequestTotalLen:" + CurRequestTotalLen);
			Log.d(TAG, "" + urlConn.getHeaderFields().toString());
			// An unknown length (-1) counts as a failure and leads to a retry below; the storage
			// check above ran only for a positive length.
			if (urlConn.getHeaderFields() == null || CurRequestTotalLen == -1) {
				urlConn = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			urlConn = null;
		}
		if (urlConn == null && retryTimes < 5 && !isCanceled()) { // 重试
			Log.d(TAG, "重试第" + retryTimes + "次");
			retryTimes++;
			if (fromReTry) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			urlConn = retry(surl, range, true);
		}
		return urlConn;
	}

	public void requestaCurDownProgress() {
		this.ProgressUpdate();
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	@Override
	protected Object doInBackground(DownloadTask... params) {
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}
	
	protected void ProgressUpdate() {
	}

	public void cancel() {
		// The status changes only when a task is attached, but the local flag is set regardless
		// and isCanceled checks it before any other condition.
		if (this.mItem != null) {
			this.setStatus(DownloadTask.ITEM_STATUS_CANCELED);
		}
		this.bcanceled = true;
	}
	
	protected void setTotalLen(long totalLen){
		if(this.mItem != null ){
			this.mItem.setTotalLen(totalLen);
		}
	}

	protected long getTotalLen() {
		long totalLen = 0;
		if (this.mItem != null) {
			totalLen = this.mItem.getTotalLen();
		}
		return totalLen;
	}

	protected void setDownloadedLen(long downloadProgress) {
		if (this.mItem != null) {
			this.mItem.setDownloadProgress(downloadProgress);
		}
	}

	protected long getDownloadedLen() {

		long downloadProgress = 0;
		if (this.mItem != null) {
			downloadProgress = this.mItem.getDownloadProgress();
		}
		return downloadProgress;

	}

	protected String getLocalSaveLocation() {
		String localLocation = null;
		if (this.mItem != null) {
			localLocation = this.mItem.getLocalCacheFilePath(true);
		}
		Log.d(TAG, "LocalSaveLocation:" + localLocation);
		return localLocation;
	}

	/**
	 * Unlike the other getters, assumes mItem is non-null.
	 */
	protected String getTargetUrl() {
		return this.mItem.getObjUrl();
	}

	/**
	 * True when a task is attached and, if needCheckUrl is set, its URL is not blank.
	 */
	protected boolean isItemValid(boolean needCheckUrl) {
		boolean isValid = false;
		if (mItem == null) {

		} else {
			if (needCheckUrl) {
				String downUrl = mItem.getObjUrl();
				if (downUrl == null || downUrl.trim().isEmpty()) {

				} else {
					isValid = true;
				}
			} else
				isValid = true;
		}
		return isValid;
	}

	protected long getRangeFileLen(String filePath) {
		long preLen = 0;
		try {
			if (mItem != null && filePath != null && !filePath.isEmpty()) {
				File file = new File(filePath);
				if (!file.exists()) {
					file.createNewFile();
				}

				// One less than the file size: a 1000-byte file gives 999; an empty or newly
				// created file gives 0.
				preLen = file.length() > 0 ? file.length() - 1 : 0;
				preLen = Math.max(0, preLen);
			}
		} catch (Exception e) {
			preLen = 0;
			e.printStackTrace();
		}

		return preLen;
	}

	public DownloadTask getmItem() {
		return mItem;
	}

	public void setmItem(DownloadTask mItem) {
		this.mItem = mItem;
	}

	public void setStatus(int curTaskStatus) {
		if(this.mItem != null){
			this.mItem.setTaskStatus(curTaskStatus);
		}
	}
	
	public long getRemoteContentTotalLen(String strContent, long defaultValue){
		Log.d(TAG, "getTotalLen:" + strContent);
		long totalLen = defaultValue;
		// Takes the text after the last "/", so a Content-Range value "bytes 0-99/1000" gives
		// 1000; input without "/" returns defaultValue, and a non-numeric tail makes Long.valueOf
		// throw NumberFormatException.
		if(strContent != null && !strContent.trim().isEmpty() && strContent.indexOf("/")!= -1){
			String value = strContent.substring(strContent.lastIndexOf("/")+1,strContent.length());
			Log.d(TAG, "getTotalLen:" + value);
			totalLen = Long.valueOf(value);
		}
		return totalLen;
	}
	
	protected boolean isCanceled() {
		boolean isCanceled = false;
		// No attached task counts as canceled.
		if (mItem == null)
			isCanceled = true;
		else if (this.bcanceled)
			isCanceled = this.bcanceled;
		else {
			// YIYI APK tasks follow one global flag; every other type follows the other.
			if (mItem.getTaskType() == DownloadTask.ITEM_TYPE_YIYIAPK) {
				isCanceled = DownloadManager.isyiyiApkCanceld;
			} else {
				isCanceled = DownloadManager.isGameApkVideoCanceled;
			}
			if (!isCanceled) {
				// Canceled, error and installed statuses are also treated as canceled.
				if (mItem.getTaskStatus() == DownloadTask.ITEM_STATUS_CANCELED
						|| mItem.getTaskStatus() == DownloadTask.ITEM_STATUS_ERR
						|| mItem.getTaskStatus() == DownloadTask.ITEM_STATUS_INSTALLED) {
					isCanceled = true;
				}

			}
		}
		return isCanceled;
	}

}
