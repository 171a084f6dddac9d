package com.valtevex.serving.model;

import com.alibaba.fastjson.JSON;

/**
 * Checkout content (receipt_date, receipt_time, pay_type and coupons are JSON arrays and address an
 * AddrItem object, all kept as text) and also an {id, name} option entry of those arrays.
 * select is UI state only.
 */
public class orderDataItem {
	private int id;
	private String name;
	private boolean select;
	/**
	 * These fields hold raw JSON text. Parse them before use, and set text rather than objects.
	 */
	private String receipt_date;
	private String receipt_time;
	private String pay_type;
	private String address;
	private String coupons;
	/**
	 * This is a plain double, so amounts carry binary rounding; format the value before showing
	 * it.
	 */
	private double sumAmount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public String getReceipt_date() {
		return receipt_date;
	}

	public void setReceipt_date(String receipt_date) {
		this.receipt_date = receipt_date;
	}

	public String getReceipt_time() {
		return receipt_time;
	}

	public void setReceipt_time(String receipt_time) {
		this.receipt_time = receipt_time;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCoupons() {
		return coupons;
	}

	public void setCoupons(String coupons) {
		this.coupons = coupons;
	}

	public double getSumAmount() {
		return sumAmount;
	}

	public void setSumAmount(double sumAmount) {
		this.sumAmount = sumAmount;
	}

	@Override
	public String toString() {
		// fastjson includes every field with a getter, so the UI-only select flag appears in this
		// text too.
		return JSON.toJSONString(this);
	}
}
