package com.valtevex.serving.model;

import java.io.Serializable;
import java.util.List;

/**
 * What WebActivity opens: a page title and its url. Passed as the "intent_object" extra, hence
 * Serializable.
 */
public class WebIntentModel implements Serializable {
	/**
	 * This is fixed, so a model serialised into the intent extra still reads back after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String pageTitle;
	private String url;
	/**
	 * Neither constructor sets type; it stays 0 until setType is called.
	 */
	private int type;

	public WebIntentModel() {
	}

	/**
	 * Every caller passes "", "", "", 0L, 0, 0 after the url; those arguments are not kept.
	 */
	public WebIntentModel(String pageTitle, String url, String s1, String s2, String s3, long l, int i1, int i2) {
		this.pageTitle = pageTitle;
		this.url = url;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getUrl() {
		return url;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A model holds a single page, never a list of tabs.
	 */
	public List<?> getAllTabItemList() {
		return null;
	}

	@Override
	public String toString() {
		return "WebIntentModel [pageTitle=" + pageTitle + ", url=" + url + ", type=" + type + "]";
	}
}
