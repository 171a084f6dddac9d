/*
 * Holds a keyword's name; the id can be set, but only name is read back.
 */
package com.valtevex.serving.model;

/**
 * A search keyword.
 */
public class SearchItem {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
