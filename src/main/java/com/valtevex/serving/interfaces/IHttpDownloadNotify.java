package com.valtevex.serving.interfaces;

/** 
 * @ClassName: IHttpDownloadNotify
 * @Description: 下载相关
 */
public interface IHttpDownloadNotify {
	//event是否属于感兴趣
	public boolean IsHttpDownloadInterested(int taskId);
	/** 额外自己扩展的event 通知触发 **/
	public void HttpDownloadEventNotify(int taskId,int eventType, Object message);
	/** 下载进度事件 **/
	public void httpDownloadTaskBegin(int taskId,long length);
	public void httpDownloadEnd(int taskId,long length);
	public void httpDownloadError(int taskId, long downLoadSize);
}
