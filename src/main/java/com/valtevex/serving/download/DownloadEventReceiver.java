package com.valtevex.serving.download;

import android.os.Handler;
import android.os.Looper;

import com.valtevex.serving.interfaces.IHttpDownloadNotify;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Download event hub: hands each task event to the listeners interested in its task type.
 * Events arrive from download threads; they are delivered in order on the main thread, because
 * listeners update notifications and start the next AsyncTask.
 */
public class DownloadEventReceiver {
	private static final int BEGIN = 0, END = 1, ERROR = 2, PROGRESS = 3;
	/**
	 * Iteration works on a snapshot, so a listener may unregister while events are delivered.
	 */
	private final CopyOnWriteArrayList<IHttpDownloadNotify> mListeners = new CopyOnWriteArrayList<>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private static class LazyHolder {
		/**
		 * The instance is created on the first getInstance call; class initialisation makes that
		 * thread-safe.
		 */
		private static final DownloadEventReceiver sInstance = new DownloadEventReceiver();
	}

	public static DownloadEventReceiver getInstance() {
		return LazyHolder.sInstance;
	}

	public void RegisiterHttpDownloadEventListener(IHttpDownloadNotify listener) {
		// Registering twice does not double the deliveries.
		mListeners.addIfAbsent(listener);
	}

	public void UnRegisiterHttpDownloadEventListener(IHttpDownloadNotify listener) {
		mListeners.remove(listener);
	}

	public void OnTaskBegin(int taskType, long taskId) {
		post(BEGIN, taskType, taskId);
	}

	public void OnTaskEnd(int taskType, long taskId) {
		post(END, taskType, taskId);
	}

	public void OnTaskERRO(int taskType, long taskId) {
		post(ERROR, taskType, taskId);
	}

	public void OnUpdateDownProgress(int taskType, long taskId) {
		post(PROGRESS, taskType, taskId);
	}

	private void post(final int event, final int taskType, final long taskId) {
		// Each event becomes one message on the main looper, so listeners get events in the order
		// they were posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (IHttpDownloadNotify l : mListeners) {
					// Each listener receives only the task types it accepts.
					if (!l.IsHttpDownloadInterested(taskType)) {
						continue;
					}
					switch (event) {
					case BEGIN:
						l.httpDownloadTaskBegin(taskType, taskId);
						break;
					case END:
						l.httpDownloadEnd(taskType, taskId);
						break;
					case ERROR:
						l.httpDownloadError(taskType, taskId);
						break;
					default:
						// listeners read the progress from DownloadManager themselves
						l.HttpDownloadEventNotify(taskType, 0, null);
					}
				}
			}
		});
	}
}
