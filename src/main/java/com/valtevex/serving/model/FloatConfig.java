/*
 * Fastjson data object for a time-limited entry. Its url, icon and title describe what is shown
 * while the entry is active.
 */
package com.valtevex.serving.model;

import com.alibaba.fastjson.JSON;

/**
 * Time-limited config (float ball, "my" coupon entry): active when status > 0 and now lies
 * in [begintime, endtime], both in seconds.
 */
public class FloatConfig {
	private int status;
	/**
	 * Seconds, not milliseconds. For example, with begintime 100 and endtime 200, a current time
	 * of 150 s is active and 201 s is not.
	 */
	private long begintime;
	private long endtime;
	private String url;
	private String icon;
	private String title;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getBegintime() {
		return begintime;
	}

	public void setBegintime(long begintime) {
		this.begintime = begintime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
