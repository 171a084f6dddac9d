package com.valtevex.serving.interfaces;

/** 
 * @ClassName: IDataReqNotify
 * @Description: 下载相关
 */
public interface IDataReqNotify {
	//event是否属于感兴趣
	public boolean IsInterested(int taskType);

	/** event 通知触发 **/
	public void TaskNotify(int taskType,int statusCode, Object message, boolean bFinish);
}
