/*
 * Callbacks for HTTP download tasks. Each method is keyed by taskType; the begin, end and error
 * callbacks also carry the taskId.
 */
package com.valtevex.serving.interfaces;

/** 
 * @ClassName: IHttpDownloadNotify
 * @Description: 下载相关
 */
public interface IHttpDownloadNotify {
	//event是否属于感兴趣
	public boolean IsHttpDownloadInterested(int taskType);
	/** 额外自己扩展的event 通知触发 **/
	public void HttpDownloadEventNotify(int taskType,int eventType, Object message);
	/** 下载进度事件 **/
	public void httpDownloadTaskBegin(int taskType, long taskId);
	public void httpDownloadEnd(int taskType, long taskId);
	public void httpDownloadError(int taskType, long taskId);
}
