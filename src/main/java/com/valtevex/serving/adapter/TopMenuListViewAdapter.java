/*
 * Supplies a popup menu list with TopMsgMenuItem entries drawn from one item layout. The adapter
 * keeps the list passed to its constructor and answers count and item lookups from it.
 */
package com.valtevex.serving.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.valtevex.serving.R;
import com.valtevex.serving.model.TopMsgMenuItem;

import java.util.ArrayList;
import java.util.List;

public class TopMenuListViewAdapter extends BaseListViewAdapter {

	public List<TopMsgMenuItem> allMessageItemList = new ArrayList<TopMsgMenuItem>();

	public TopMenuListViewAdapter(Context cont,List<TopMsgMenuItem> allMessageItemList) {
		mContext = cont;
		mInflater = LayoutInflater.from(mContext);
		TypeList.clear();

		TypeList.add(R.layout.top_popmenu_common_item);

		// The default list is emptied and then replaced by the caller's list, so adapter and
		// caller share one list: ClearAll empties the caller's list as well, and a null list is
		// handled by the other methods.
		this.allMessageItemList.clear();
		this.allMessageItemList  = allMessageItemList;
	}


	public boolean isHasData() {
		if (allMessageItemList == null
				|| allMessageItemList.size() == 0)
			return false;
		
		return true;
	}

	public List<TopMsgMenuItem> getAllMessageItemList() {
		return allMessageItemList;
	}


	public void ClearAll()
	{
		if (allMessageItemList != null)
		{
			allMessageItemList.clear();
			notifyDataSetChanged();
		}
	}
	public void updateListView() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return allMessageItemList != null ? allMessageItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for out-of-range positions or a null list.
		return allMessageItemList == null ? null : position < 0
				|| position >= allMessageItemList.size() ? null : allMessageItemList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



}
