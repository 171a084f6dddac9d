/*
 * Base list adapter that binds BaseViewItem maps to inflated row views. Each layout resource added
 * to TypeList is one view type. getView inflates the layout for the row's type, finds the child
 * views whose ids are keys of the item's mMap, records them in a BaseViewHolder and has the holder
 * fill them from the item. Subclasses supply data by overriding getCount, getItem and
 * getItemViewType. They must set mInflater, and mContext for image loading, before rows are drawn.
 * The base itself reports an empty list.
 */
package com.valtevex.serving.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.valtevex.serving.model.BaseViewItem;

import java.util.ArrayList;
import java.util.Iterator;

public class BaseListViewAdapter extends BaseAdapter {
	//列表TYPE类型定义
	public static final int FROM_TYPE_MAIN_HOT = 1;
	public static final int FROM_TYPE_MAIN_ALBUM = 2;
	public static final int FROM_TYPE_MAIN_GAME = 3;
	public static final int FROM_TYPE_SEARCH = 4;
	public static final int FROM_TYPE_INTER_GAME = 5;
	public static final int FROM_TYPE_MAIN_HOT_TOP = 6;
	public static final int FROM_TYPE_VIDEO_ALBUM = 7;
	public static final int FROM_TYPE_INTER_GAME_TAG = 8;
	public static final int FROM_TYPE_CELEBRITY_VIDEO = 9;
	public static final int FROM_TYPE_CELEBRITY_TAG = 10;
	public static final int FROM_TYPE_CELEBRITY_LIKE = 11;
	public static final int FROM_TYPE_REARCH_VIDEO = 12;
	public static final int FROM_TYPE_MORE_UP = 13;
	public static final int FROM_TYPE_MAIN_UP_TOP_ONE = 14;
	public static final int FROM_TYPE_MAIN_UP_TOP_TWO = 15;
	public static final int FROM_TYPE_MAIN_UP_SORT = 16;
	public static final int FROM_TYPE_HOT_ALBUM = 17;
	public static final int FROM_TYPE_MAIN_HOT_GUESS = 18;
	public static final int FROM_TYPE_MORE_ALBUM = 19;
	public static final int FROM_TYPE_UP_RANDOM = 20;
	public static final int FROM_TYPE_MORE_GAME = 21;
	
	/**
	 * Layout resource ids indexed by view type, so every value getItemViewType returns must be a
	 * valid index here.
	 */
	public ArrayList<Integer> TypeList = new ArrayList<Integer>();

	public Context mContext = null;
	public ListView mListView = null;
	public GridView mGridView = null;
	public String sPlayNum = "";
	
	//item点击监听
	public interface OnSelItemListener {
		public void OnSelItem(int nType, Object item,Object other);
	}
	private  OnSelItemListener mOnSelItemListener = null;
	
	public OnSelItemListener getmOnSelItemListener() {
		return mOnSelItemListener;
	}

	public void setmOnSelItemListener(OnSelItemListener mOnSelItemListener) {
		this.mOnSelItemListener = mOnSelItemListener;
	}

	/**
	 * Used by getView to inflate rows; it is null until a subclass assigns it.
	 */
	public LayoutInflater mInflater;

	/**
	 * Copied into each new holder when a row view is first created.
	 */
	public int nDefaultShowImageResid = 0;

	public boolean isNeedShowGuide = false;
	
	public boolean isNeedShowGuide() {
		return isNeedShowGuide;
	}

	public void setNeedShowGuide(boolean isNeedShowGuide) {
		this.isNeedShowGuide = isNeedShowGuide;
	}

	/**
	 * Neutral defaults meant to be overridden; the base never intercepts touches, has no next
	 * index and reports no data.
	 */
	public boolean iseatTouchEvent(int nPosX,int nPosY)
	{
		return false;
	}
	
	public int getNextIndex(int nCurIndex) {
		return -1;
	}
	
	public boolean isHasData() {
		return false;
	}
	
	public GridView getmGridView() {
		return mGridView;
	}

	public void setmGridView(GridView mGridView) {
		this.mGridView = mGridView;
	}
	
	public ListView getmListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}


	public void AddType(int nType) {
		TypeList.add(nType);
	}

	@Override
	public int getViewTypeCount() {
		// Falls back to one type when no layout is registered, because a list needs at least one
		// view type.
		return (TypeList.size() == 0 ? 1 : TypeList.size());
	}

	@Override
	public int getItemViewType(int position) {
		// BaseAdapter returns 0 here, which selects the first layout in TypeList.
		return super.getItemViewType(position);
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		BaseViewItem item = (BaseViewItem) getItem(position);
		BaseViewHolder holder = null;
		if (convertView == null) {
			holder = new BaseViewHolder();
			holder.nDefaultShowImageResid = nDefaultShowImageResid;
			// The type indexes TypeList; for example, type 0 with TypeList holding one layout
			// inflates that layout.
			convertView = mInflater.inflate(TypeList.get(type), null);
			// The holder is tagged only when the item has a map. An untagged recycled view later
			// yields a null holder, and binding is skipped.
			if (item.mMap != null && convertView != null) {
				Iterator iter = item.mMap.keySet().iterator();  
				while (iter.hasNext()) {
				    // Keys are view ids; only ids that exist in this layout are recorded, always
				    // in matching order in both holder lists.
				    int id = (Integer) iter.next();
				    View obj = convertView.findViewById(id);
				    if(obj != null) {
				    	holder.List_Object.add(obj);
				    	holder.List_id.add(id);
				    }
				}				
				convertView.setTag(holder);
			}
		} else {
			holder = (BaseViewHolder) convertView.getTag();
		}

		if (holder != null) {
			holder.SetValue(item, this);
		}

		return convertView;
	}
}
