/*
 * Singleton cache that maps a category id to the raw JSON list string of its goods. updateTypeList
 * inserts or replaces an entry, isTypeListExist returns the stored string or null, and
 * getListBycId parses that string into GoodsItem objects. All lookups scan the list linearly and
 * use the first matching id.
 */
package com.valtevex.serving.logic;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.GoodsTypeItem;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName: CategoriesDataCache 
 * @Description: 二级分类列表缓存
 */
public class CategoriesDataCache {
	private List<GoodsTypeItem> goodsTypelist = new ArrayList<GoodsTypeItem>();

	private static class LazyHolder {
		private static final CategoriesDataCache sInstance = new CategoriesDataCache();
	}

	public static CategoriesDataCache getInstance() {
		return LazyHolder.sInstance;
	}

	/**
	 * @Description 更新分类列表缓存，不存在则新增
	 * @param cId
	 * @param list
	 */
	public void updateTypeList(int cId, String list) {
		// Upsert: if cId 3 is already cached, its string is replaced; otherwise a new entry is
		// appended. Since this is the only way entries are added, each id appears at most once.
		boolean find=false;
		for (int i = 0; i < goodsTypelist.size(); i++) {
			if (goodsTypelist.get(i).getId() == cId) {
				Log.d("CacheDataManager", "更新,id:" + cId);

				goodsTypelist.get(i).setList(list);
				find=true;
				break;
			}
		}
		if (!find) {
			GoodsTypeItem item = new GoodsTypeItem();
			item.setId(cId);
			item.setList(list);
			Log.d("CacheDataManager", "新增,id:" + cId);
			goodsTypelist.add(item);
		}
	}

	/**
	 * 
	 * @Description 根据分类ID，判断分类列表是否存在，存在则返回列表
	 * @param cId
	 * @return
	 */
	public String isTypeListExist(int cId) {
		for (int i = 0; i < goodsTypelist.size(); i++) {
			if (goodsTypelist.get(i).getId() == cId) {
				return goodsTypelist.get(i).getList();
			}
		}
		return null;
	}

	public List<GoodsItem> getListBycId(int cId) {
		for (int i = 0; i < goodsTypelist.size(); i++) {
			if (goodsTypelist.get(i).getId() == cId) {
				// The stored string is parsed again on every call, because no parsed result is
				// kept.
				List<GoodsItem> goodslist = JSON.parseArray(goodsTypelist.get(i).getList(), GoodsItem.class);
				return goodslist;
			}
		}
		return null;
	}
}
