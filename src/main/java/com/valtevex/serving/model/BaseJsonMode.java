package com.valtevex.serving.model;

import com.alibaba.fastjson.JSON;

/**
 * Reply envelope of the REST calls: errcode 0 means success, otherwise message says why.
 * value, data, list and paytypes hold nested JSON as text, parsed again by the caller.
 * psize is the page count, compared with pindex to find the last page.
 */
public class BaseJsonMode {
	/**
	 * A missing errcode stays 0 and therefore reads as success.
	 */
	private int errcode;
	private String message;
	/**
	 * Each of these text fields is null when the reply lacks its key, so callers check the parse
	 * result.
	 */
	private String value;
	private String data;
	private String list;
	private String paytypes;
	private int pindex;
	private int psize;
	private int cid;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getPaytypes() {
		return paytypes;
	}

	public void setPaytypes(String paytypes) {
		this.paytypes = paytypes;
	}

	public int getPindex() {
		return pindex;
	}

	public void setPindex(int pindex) {
		this.pindex = pindex;
	}

	public int getPsize() {
		return psize;
	}

	public void setPsize(int psize) {
		this.psize = psize;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
