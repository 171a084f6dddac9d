package com.valtevex.serving.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of T, one itemLayoutId row per element, filled by convert(). It keeps
 * its own copy of the list, so callers may change theirs afterwards. The item id is the position,
 * which the screens use as an index into the data.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private final Context mContext;
	private final int mItemLayoutId;
	private List<T> mDatas = new ArrayList<T>();

	public CommonAdapter(Context context, int itemLayoutId) {
		mContext = context;
		mItemLayoutId = itemLayoutId;
	}

	public abstract void convert(ViewHolder helper, T item, int position);

	/**
	 * Appends the elements of data, after dropping the old rows when clearFirst, and refreshes the
	 * list. The third flag is accepted from the callers and has no effect.
	 */
	public void addData(List<T> data, boolean clearFirst, boolean unused) {
		// The rows are cleared before the null check, so clearFirst with null data empties the
		// list.
		if (clearFirst) {
			mDatas.clear();
		}
		if (data != null) {
			mDatas.addAll(data);
		}
		// The list is refreshed even when nothing was added.
		notifyDataSetChanged();
	}

	/** Replaces the rows with the elements of datas, without refreshing. */
	public void setmDatas(List<T> datas) {
		// Unlike addData, this does not notify. Call it before setAdapter, or notify afterwards.
		mDatas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
	}

	public List<T> getmDatas() {
		// This is the live list. Changes to it show after notifyDataSetChanged.
		return mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps what the previous item set, so convert must set every view it uses.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}
}
