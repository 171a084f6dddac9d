/*
 * A bean carrying the title, image url, link and description of a page to share, filled through
 * its setters and read through its getters; toString renders it as JSON with fastjson.
 */
package com.valtevex.serving.model;

import com.alibaba.fastjson.JSON;

/**
 * Web share payload handed from the JavaScript bridge to ShareUtils.
 */
public class ShareItem {
	private String title;
	private String imageurl;
	private String shareUrl;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// fastjson serializes through the public getters, so the JSON keys follow the getter
		// names, such as imageurl and shareUrl.
		return JSON.toJSONString(this);
	}
}
