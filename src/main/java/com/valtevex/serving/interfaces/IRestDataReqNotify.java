package com.valtevex.serving.interfaces;

/** 
 * @ClassName: IRestDataReqNotify
 * @Description: 下载相关
 */
public interface IRestDataReqNotify {
	/** event 通知触发 **/
	public void TaskNotify(int taskType, String jsonResponse, int statusCode);
}
