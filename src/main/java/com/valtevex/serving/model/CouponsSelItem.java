/*
 * Fastjson data object for one selectable coupon; CouponsSelActivity parses an array of these from
 * its "list" extra.
 */
package com.valtevex.serving.model;

import com.alibaba.fastjson.JSON;

/**
 * A coupon the user can pick at checkout.
 */
public class CouponsSelItem {
	/**
	 * Numeric coupon id. Only title and introduce are displayed.
	 */
	private int couponid;
	private String title;
	private String introduce;

	public int getCouponid() {
		return couponid;
	}

	public void setCouponid(int couponid) {
		this.couponid = couponid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	@Override
	public String toString() {
		// Returns the object's JSON text.
		return JSON.toJSONString(this);
	}
}
