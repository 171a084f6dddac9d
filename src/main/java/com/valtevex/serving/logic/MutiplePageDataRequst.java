/*
 * Wraps RestClient GET requests for paged data and keeps a page index and a hasData flag that
 * callers read and update. Each request gets its own handler that carries a taskType. Success and
 * failure are passed on to the one registered IRestDataReqNotify with REQ_RESULT_OK or
 * REQ_RESULT_ERR. When no listener is set, responses are only logged.
 */
package com.valtevex.serving.logic;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.interfaces.IRestDataReqNotify;
import com.valtevex.serving.model.Constant;
import com.valtevex.serving.restclient.RestClient;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

/** 
* @ClassName: MutiplePageDataRequst 
* @Description: 所有需要分页读取的数据，都从这个类来请求
*/
public class MutiplePageDataRequst {
	private final String TAG = "MutiplePageDataRequst";

	public static final int NODATA = 1;// 无数据
	public static final int LOADINGDATA = 2;// 加载中
	public static final int SHOUDATA = 3;// 显示数据
	/**
	 * 0 means no page has been loaded yet, so getNextPageIndex first gives 1, which equals
	 * FRIST_PAGE_INDEX. After setCurPageIndex(2) the next index is 3. get() does not advance this
	 * value; callers must set it.
	 */
	private int curPageIndex = 0;// 当前已加载页
	public static final int FRIST_PAGE_INDEX = 1;// 首页
	private boolean hasData = true;// 是否还有更过数据
	private IRestDataReqNotify mIRestDataReqNotify;

	public void resetCurPageIndex() {
		curPageIndex = 0;
	}

	public int getNextPageIndex() {
		Log.d(TAG, "获取下次请求的页码:" + (curPageIndex + 1));
		return curPageIndex + 1;
	}

	public int getCurPageIndex() {
		Log.d(TAG, "获取当前的页码:" + (curPageIndex));
		return curPageIndex;
	}

	public void setCurPageIndex(int curPageIndex) {
		Log.d(TAG, "设置当前的页码:" + curPageIndex);
		this.curPageIndex = curPageIndex;
	}

	public boolean isHasData() {
		return hasData;
	}

	public void setHasData(boolean hasData) {
		this.hasData = hasData;
	}

	public IRestDataReqNotify getmIRestDataReqNotify() {
		return mIRestDataReqNotify;
	}

	public void setmIRestDataReqNotify(IRestDataReqNotify mIRestDataReqNotify) {
		this.mIRestDataReqNotify = mIRestDataReqNotify;
	}

	/**
	 * Uses taskType 0.
	 */
	public void get(String url, Map<String, String> map) {
		get(0, url, map);
	}

	public void get(int taskType, String url, Map<String, String> map) {
		Log.d(TAG, "url:" + url);
		// A null map sends the URL with no query parameters.
		if (map == null) {
			RestClient.getInstance().get(url, new MyAsyncHttpResponseHandler(taskType));
		} else {
			RestClient.getInstance().get(url, map, new MyAsyncHttpResponseHandler(taskType));
		}
	}

	/**
	 * The caller's own handler gets the response, so the registered listener is not notified.
	 */
	public void get(String url, AsyncHttpResponseHandler mAsyncHttpResponseHandler) {
		RestClient.getInstance().get(url, mAsyncHttpResponseHandler);
	}

	private class MyAsyncHttpResponseHandler extends TextHttpResponseHandler {
		private int taskType;

		public MyAsyncHttpResponseHandler(int taskType) {
			super();
			this.taskType = taskType;
		}

		/**
		* @description 失败
		*/
		@Override
		public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
			Log.d(TAG, "onFailure, type:" + taskType + ", result:" + result);
			if (mIRestDataReqNotify != null) {
				mIRestDataReqNotify.TaskNotify(taskType, result, Constant.REQ_RESULT_ERR);
			}
		}

		/**
		* @description 成功
		*/
		@Override
		public void onSuccess(int statusCode, Header[] headers, String result) {
			Log.d(TAG, "onSuccess, type:" + taskType + ", result:" + result);
			// The listener is read when the response arrives, so clearing it before then drops the
			// result.
			if (mIRestDataReqNotify != null) {
				mIRestDataReqNotify.TaskNotify(taskType, result, Constant.REQ_RESULT_OK);
			}
		}
	}
}
