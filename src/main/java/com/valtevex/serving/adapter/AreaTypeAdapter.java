package com.valtevex.serving.adapter;

import android.content.Context;

import com.valtevex.serving.model.AreaItem;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.List;

/**
 * Wheel rows for areas (AddrModifyActivity): each item's name.
 */
public class AreaTypeAdapter extends AbstractWheelTextAdapter {
	private List<AreaItem> mList;

	/** The wheel draws the text itself, so the context is not needed. */
	public AreaTypeAdapter(Context context) {
	}

	public void setList(List<AreaItem> list) {
		// The list is kept by reference, not copied.
		mList = list;
	}

	@Override
	public int getItemsCount() {
		// A null list gives an empty wheel.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return mList.get(index).getName();
	}
}
