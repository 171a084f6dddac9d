package com.valtevex.serving.model;

/**
 * A category or sub-type. list holds JSON text: the sub-types of a main category, or the goods
 * of page 1 when used as a CategoriesDataCache entry. selected is UI state only.
 */
public class GoodsTypeItem {
	private int id;
	private String name;
	/**
	 * This is null when the key is absent. What it holds depends on where the item is used.
	 */
	private String list;
	/**
	 * This defaults to false and is read from JSON only if a reply carries the key.
	 */
	private boolean selected;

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

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
