/*
 * Keeps a process-wide singleton cache of the user's addresses and areas. setAddrItemlist replaces
 * the address list and makes sure at least one entry is flagged default. Lookups go by index, by
 * id, by area id, or by default flag, and an entry counts as default when isdefault > 0.
 */
package com.valtevex.serving.logic;

import com.valtevex.serving.model.AddrItem;
import com.valtevex.serving.model.AreaItem;

import java.util.ArrayList;
import java.util.List;

/** 
* @ClassName: AddrDateCache 
* @Description: 地址缓存
*/
public class AddrDateCache {
	/**
	 * Starts out empty. After setAddrItemlist the field holds the caller's list, so clear()
	 * empties that same list object.
	 */
	private List<AddrItem> addrItemlist = new ArrayList<AddrItem>();
	private List<AreaItem> areaItemlist;

	//清理内存
	public void clear() {
		if (addrItemlist != null) {
			addrItemlist.clear();
		}
	}

	/**
	 * The holder class is initialised on the first getInstance call, and the JVM makes that
	 * initialisation thread-safe.
	 */
	private static class LazyHolder {
		private static final AddrDateCache sInstance = new AddrDateCache();
	}

	public static AddrDateCache getInstance() {
		return LazyHolder.sInstance;
	}

	public List<AddrItem> getAddrItemlist() {
		return addrItemlist;
	}

	public AddrItem getItemByIndex(int index) {
		// Returns null for an empty list or for an index outside 0..size-1.
		if (addrItemlist != null && addrItemlist.size() > 0 && index >= 0 && index < addrItemlist.size()) {
			return addrItemlist.get(index);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @param subAreaId
	 * @return 返回地址的序号
	 * @description:根据地区id取得地址列表的序号
	 */
	public int getIndexBySubAreaId(int subAreaId) {
		// Returns 0 when no entry matches, which is the same value as a match at the first
		// position.
		if (addrItemlist != null && addrItemlist.size() > 0) {
			for (int i = 0; i < addrItemlist.size(); i++) {
				if (addrItemlist.get(i).getAreaid() == subAreaId) {
					return i;
				}
			}
		}
		return 0;
	}

	public AddrItem getItemById(int id) {
		if (addrItemlist != null && addrItemlist.size() > 0) {
			for (int i = 0; i < addrItemlist.size(); i++) {
				if (addrItemlist.get(i).getId() == id) {
					return addrItemlist.get(i);
				}
			}
		}
		return null;
	}

	public void setAddrItemlist(List<AddrItem> addrItemlist) {
		this.addrItemlist = addrItemlist;
		// The default check runs on the shared instance returned by getInstance.
		getInstance().checkDefault();
	}

	/**
	 * 当前地址列表中是否有默认地址，如果没有则放第一条
	 */
	private void checkDefault() {
		// For example, when every entry has isdefault 0, the first entry is set to 1. A null or
		// empty list is left alone.
		if (addrItemlist != null && addrItemlist.size() > 0) {
			boolean hasDefault = false;
			for (int i = 0; i < addrItemlist.size(); i++) {
				if (addrItemlist.get(i).getIsdefault() > 0) {
					hasDefault = true;
					break;
				}
			}
			if (!hasDefault) {
				addrItemlist.get(0).setIsdefault(1);
			}
		}
	}

	public List<AreaItem> getAreaItemlist() {
		return areaItemlist;
	}

	public void setAreaItemlist(List<AreaItem> areaItemlist) {
		this.areaItemlist = areaItemlist;
	}

	/**
	 * 
	 * @return 返回地址的序号
	 * @description:从缓存的地址列表找到默认地址的index, 如果没有默认地址,则返回-1
	 */
	public int getDefaultItemIndex() {
		// Returns the first default entry, or -1 when no entry has isdefault > 0.
		int index = -1;
		for (int i = 0; i < addrItemlist.size(); i++) {
			if (addrItemlist.get(i).getIsdefault() > 0) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	* @Description 获取地址列表的默认地址
	* @return
	*/
	public AddrItem getDefaultItem() {
		AddrItem item = null;
		for (int i = 0; i < addrItemlist.size(); i++) {
			if (addrItemlist.get(i).getIsdefault() > 0) {
				item = addrItemlist.get(i);
				break;
			}
		}
		return item;
	}
}
