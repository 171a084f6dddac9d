package com.valtevex.serving.model;

/**
 * A node of the area tree; area holds the child areas as a JSON array text (may be empty).
 */
public class AreaItem {
	private int id;
	private String name;
	/**
	 * This is parsed again as a list of AreaItem for the next level. It is null when the key is
	 * absent.
	 */
	private String area;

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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
