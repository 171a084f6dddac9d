/*
 * Shows a goods list using one row layout with add and reduce buttons that change each GoodsItem's
 * buy count. addMoreDate merges incoming items by product id, updateData drops items whose count
 * fell to zero, and both refresh the list. Rows are first bound by BaseViewHolder's generic map
 * binding. ViewHolder then sets goods-specific visibility, price and count text, and attaches
 * click listeners. Clicks change the item in place and report it through the adapter's
 * OnSelItemListener.
 */
package com.valtevex.serving.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevex.serving.R;
import com.valtevex.serving.model.BaseViewItem;
import com.valtevex.serving.model.GoodsItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoodsListViewAdapter extends  BaseListViewAdapter
{
	/**
	 * When true, reducing an item whose count is 1 asks for confirmation first.
	 */
	public boolean showTip = false;
	public static final int OPRATOR_ADD = 1;
	public static final int OPRATOR_REDUCE = 2;
	protected static final String TAG = "GoodsListViewAdapter";
	public List<GoodsItem> allGoodsItemList;
	
	public GoodsListViewAdapter(Context cont)
	{
		mContext = cont;
		mInflater = LayoutInflater.from(mContext);
		// Replaces any base layouts so item_goods_layout is the only view type, at index 0.
		TypeList.clear();
		allGoodsItemList = new ArrayList<GoodsItem>();
		TypeList.add(R.layout.item_goods_layout);
	}
	
	protected void checkAllGoodsItemList()
	{
		if(allGoodsItemList == null) allGoodsItemList = new ArrayList<GoodsItem>();
	}
	
	@Override
	public boolean isHasData() {
		return allGoodsItemList != null && allGoodsItemList.size() != 0;
	}
	
	/**
	 * Example: existing [A(id 1), B(id 2)] plus incoming [A2(id 1), C(id 3)] gives [A2, B, C].
	 * With bNeedRemoveExist true, the result is [A2, C]. A null moreItem only refreshes.
	 */
	public void addMoreDate(List<GoodsItem> moreItem,boolean bNeedRemoveExist)
	{
		if(bNeedRemoveExist)  allGoodsItemList.clear();
		for(int i=0;moreItem!= null && i < moreItem.size();i++)
		{
			GoodsItem item = moreItem.get(i);
			item.updateData();
			boolean bFind = false;
			for(int j = 0; j < allGoodsItemList.size();j++)
			{
				// A match replaces the stored item in place, keeping its position. A repeated id
				// within moreItem therefore overwrites the earlier copy.
				if(allGoodsItemList.get(j).getProductid() == item.getProductid())
				{
					allGoodsItemList.set(j, item);
					bFind = true;
					break;
				}
			}
			if(!bFind)
			{
				Log.d(TAG, item.toString());
				allGoodsItemList.add(item);
			}
		}
		notifyDataSetChanged();
	}
	
	public List<GoodsItem> getAllGoodsItemList() {
		return allGoodsItemList;
	}

	public void setAllGoodsItemList(List<GoodsItem> allGoodsItemList) {
		this.allGoodsItemList = allGoodsItemList;
	}
	public void ClearAll()
	{
		if(allGoodsItemList != null)
		{
			allGoodsItemList.clear();
			notifyDataSetChanged();
		}
	}
	public void updateData()
	{
		if (allGoodsItemList != null)
		{
			for (int i = 0; i < allGoodsItemList.size(); i++) 
			{
				if(allGoodsItemList.get(i).getBuyNum() <= 0)
				{
					// The i-- rechecks the element that shifted into index i. For example, counts
					// [0, 0, 2] lose both zeros.
					allGoodsItemList.remove(i);
					i --;
				}
			}
		}
		notifyDataSetChanged();
	}
	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Always 0, matching the single layout registered in the constructor.
		return 0;
	}

	@Override
	public int getCount() {

		return allGoodsItemList != null ? allGoodsItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null rather than throwing.
		return allGoodsItemList != null && position >= 0 && position < allGoodsItemList.size() ? allGoodsItemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		BaseViewItem item = (BaseViewItem) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(TypeList.get(type), null);
			// Unlike the base class, a null item is tolerated. The row is inflated with an empty,
			// untagged holder, so binding touches no views.
			if (item != null && item.mMap != null && convertView != null) {
				Iterator iter = item.mMap.keySet().iterator();  
				while (iter.hasNext()) {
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
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {
			holder.SetValue(item, this);
		}

		return convertView;
	}

	/**
	 * Extends the generic binding with goods-specific rules. It casts each item to GoodsItem and
	 * runs the base SetValue first, so the text set here, such as the price, overrides the generic
	 * map text for the same views.
	 */
	public static class ViewHolder extends BaseViewHolder{
		@Override
		public boolean SetValue(BaseViewItem item, BaseListViewAdapter parent) {
			GoodsItem goodsItem = (GoodsItem)item;
			boolean rtn = super.SetValue(item, parent);
			int nIndex = 0;
			for (Object obj : List_Object) {
				try {
					if (obj != null) {
						int id = List_id.get(nIndex);
						if (id == R.id.id_goods_alias) {
							View alias = (View) obj;
							if(goodsItem.getAlias() == null || goodsItem.getAlias().isEmpty()) {
								alias.setVisibility(View.GONE);
							}else {
								alias.setVisibility(View.VISIBLE);
							}
						} else if(id == R.id.id_goods_price) {
							String text = "" + goodsItem.getPrice();
							TextView price = (TextView) obj;
							price.setText(text);
						}else if(id == R.id.id_goods_uint) {
							// The unit label is fixed text, whatever the item.
							String text = " 元";
							TextView uint = (TextView) obj;
							uint.setText(text);
						} else if(id == R.id.id_goods_des) {
							View des = (View) obj;
							if(goodsItem.getDescribe() == null || goodsItem.getDescribe().isEmpty()) {
								des.setVisibility(View.GONE);
							}else {
								des.setVisibility(View.VISIBLE);
							}
						}else if(id == R.id.id_im_reduce) {
							View imReduce = (View) obj;
							imReduce.setVisibility(goodsItem.getBuyNum() > 0 ? View.VISIBLE : View.GONE);
							// The listener is cleared at count 0 because a recycled row may still
							// hold the listener of an earlier item.
							if(goodsItem.getBuyNum() > 0) {
								imReduce.setOnClickListener(new ButtonListener(goodsItem, parentView));
							}else {
								imReduce.setOnClickListener(null);
							}
						}else if(id == R.id.id_im_add) {
							View imAdd = (View) obj;
							// A fresh listener on each bind captures this row's current item,
							// since row views are reused across items.
							imAdd.setOnClickListener(new ButtonListener(goodsItem, parentView));
						}else if(id == R.id.id_goods_num) {
							TextView tvBuyNum = (TextView) obj;
							tvBuyNum.setText(goodsItem.getBuyNum()+"");
							tvBuyNum.setVisibility(goodsItem.getBuyNum() > 0 ? View.VISIBLE : View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				nIndex++;
			}
			return rtn;
		}
		
		/**
		 * One listener class serves both buttons. It dispatches on the clicked view's id and
		 * notifies the adapter's listener after changing the item's count.
		 */
		class ButtonListener implements View.OnClickListener{
			GoodsItem item = null;
			BaseListViewAdapter parentView = null;
			public ButtonListener() {
			}
			public ButtonListener(GoodsItem item, BaseListViewAdapter parentView) {
				this.item = item;
				this.parentView = parentView;
			}
			
			/**
			 * On confirm, lowers the count (never below 0) and reports a reduce; cancel leaves the
			 * item unchanged.
			 */
			private void popTip() {
				new AlertDialog.Builder(parentView.mContext).setTitle("温馨提示").setMessage("再删就没有了，确定不要了么?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						item.setBuyNum(Math.max(0, item.getBuyNum()-1));
						parentView.getmOnSelItemListener().OnSelItem(OPRATOR_REDUCE, item, null);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.id_im_reduce:
					if(parentView.getmOnSelItemListener() != null) {
						GoodsListViewAdapter parent = (GoodsListViewAdapter)parentView;
						// Only the last unit triggers the dialog; the count then changes only if
						// the user confirms.
						if(parent.showTip && item.getBuyNum() == 1) {
							popTip();
							return;
						}
						// Clamped at 0, so the count never goes negative.
						item.setBuyNum(Math.max(0, item.getBuyNum()-1));
						parentView.getmOnSelItemListener().OnSelItem(OPRATOR_REDUCE, item, null);
					}
					break;
				case R.id.id_im_add:
					if(parentView.getmOnSelItemListener() != null) {
						// Add has no upper limit and never asks for confirmation.
						item.setBuyNum(item.getBuyNum()+1);
						parentView.getmOnSelItemListener().OnSelItem(OPRATOR_ADD, item, null);
					}
					break;
				default:
					break;
				}
			}
			
		}
	}
}
