package com.valtevex.serving.adapter;

import android.content.Context;

import com.valtevex.serving.model.GoodsTypeItem;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.List;

/**
 * Wheel rows for sub-categories (SubDetailWheelFragment): each item's name.
 */
public class GoodsSubTypeAdapter extends AbstractWheelTextAdapter {
	private List<GoodsTypeItem> mList;

	/** The wheel draws the text itself, so the context is not needed. */
	public GoodsSubTypeAdapter(Context context) {
	}

	public void setList(List<GoodsTypeItem> list) {
		mList = list;
	}

	@Override
	public int getItemsCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return mList.get(index).getName();
	}
}
