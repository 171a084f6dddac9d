/*
 * Plain data object for an address, filled and written by fastjson through its getters and
 * setters, so field names must match the JSON keys. Each place has both a name and a numeric id:
 * province, area and city.
 */
package com.valtevex.serving.model;

import com.alibaba.fastjson.JSON;

/**
 * A shipping address; area, province and city are names, areaid and cityid the AreaItem ids.
 * isdefault > 0 marks the default address.
 */
public class AddrItem {
	/**
	 * Identifies the address in later requests, such as edit, delete or choose.
	 */
	private int id;
	private String receiver;
	private String mobile;
	/**
	 * Numeric id paired with the province name, like areaid with area.
	 */
	private int provinceid;
	private String province;
	private int areaid;
	private String area;
	private int cityid;
	private String city;
	private String address;
	/**
	 * An int flag rather than a boolean; any value above 0 marks the default address.
	 */
	private int isdefault;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public int getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(int provinceid) {
		this.provinceid = provinceid;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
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

	public int getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

	@Override
	public String toString() {
		// Returns the object's JSON text, which JSON.parseObject can read back into an AddrItem.
		return JSON.toJSONString(this);
	}
}
