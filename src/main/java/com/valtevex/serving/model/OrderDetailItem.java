/*
 * Adds a receipt time and a delivery address to the fields of OrderListItem, all as strings read
 * by fastjson.
 */
package com.valtevex.serving.model;

/**
 * One order in detail: the order list fields plus the delivery address snapshot.
 * receipt_date and receipt_time are display text here.
 */
public class OrderDetailItem extends OrderListItem {
	/**
	 * Text to display as received, not a timestamp to format.
	 */
	private String receipt_date;
	private String receipt_time;
	/**
	 * Unlike AddrItem, the address holds only names and no ids.
	 */
	private String receiver;
	private String mobile;
	/**
	 * province, area and city are place names as sent, displayed without any lookup.
	 */
	private String province;
	private String area;
	private String city;
	private String address;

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

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
