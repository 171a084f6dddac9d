/*
 * Describes one top-menu entry with a title, an icon resource id and a sub-menu type; the
 * three-argument constructor copies the icon id and title into the inherited view map, keyed by
 * the menu item's icon and text view ids.
 */
package com.valtevex.serving.model;

import com.valtevex.serving.R;

import java.util.LinkedHashMap;

public class TopMsgMenuItem extends BaseViewItem {
	private String title;
	private int imgResId;
	private int subMenuType;

	private int id;

	public static final int MSG_MENU_TYPE_ADDR_MODIFY = 1;
	public static final int MSG_MENU_TYPE_ADDR_DEL = 2;

	private int data ;
	public int getData() {
		return data;
	}

	public void setData(int data) {
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public int getSubMenuType() {
		return subMenuType;
	}

	public void setSubMenuType(int subMenuType) {
		this.subMenuType = subMenuType;
	}

	public TopMsgMenuItem() {
		super();
	}

	public TopMsgMenuItem(String title, int imgResId, int subMenuType) {
		super();
		this.title = title;
		this.imgResId = imgResId;
		this.subMenuType = subMenuType;

		// Runs after the fields are assigned because the map captures their current values; a
		// later setTitle or setImgResId does not change the map unless OnInitMap runs again, and
		// the no-argument constructor does not call it.
		OnInitMap();
	}

	@Override
	public String toString() {
		return "TopMsgMenuItem [title=" + title + ", imgResId=" + imgResId
				+ ", subMenuType=" + subMenuType + ", id=" + id + "]";
	}

	@Override
	protected void OnInitMap() {
		LinkedHashMap<Integer, Object> map =  new LinkedHashMap<Integer, Object>();
		if(map != null){
			map.put(R.id.id_iv_menuitem_icon, imgResId);
			map.put(R.id.id_iv_menuitem_text, title);
			setmMap(map);
		}
	}

}
