package com.valtevex.serving.model;

import com.alibaba.fastjson.JSON;

/**
 * The logged-in user, the value of the register/login reply. count is the number of coupons granted.
 */
public class UserInfo {
	private long userid;
	private String uKey;
	private String mobile;
	private int count;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	/**
	 * fastjson takes the property name from this getter and setter pair, so renaming either
	 * changes the key that is read or written.
	 */
	public String getuKey() {
		return uKey;
	}

	public void setuKey(String uKey) {
		this.uKey = uKey;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
