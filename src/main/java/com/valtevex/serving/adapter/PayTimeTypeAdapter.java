package com.valtevex.serving.adapter;

import android.content.Context;

import com.valtevex.serving.model.orderDataItem;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.List;

/**
 * Wheel rows for delivery dates and times (PayTimeActivity): each item's name.
 */
public class PayTimeTypeAdapter extends AbstractWheelTextAdapter {
	private List<orderDataItem> mList;

	/** The wheel draws the text itself, so the context is not needed. */
	public PayTimeTypeAdapter(Context context) {
	}

	public void setList(List<orderDataItem> list) {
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
