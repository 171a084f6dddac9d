/*
 * Shows a list of orders, each row built from a single order layout. Callers pass pages of orders
 * to addMoreDate, which merges them by order id into allOrderItemList and refreshes the list.
 * getView inflates a row and caches its child views in a ViewHolder, keyed by the ids in the
 * item's mMap. ViewHolder.SetValue then fills in the texts, goods images and action buttons. Taps
 * on buttons and rows go through ButtonListener, which passes a click code and the order to the
 * adapter's selection listener.
 */
package com.valtevex.serving.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevex.serving.R;
import com.valtevex.serving.model.BaseViewItem;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.OrderListItem;
import com.valtevex.serving.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrdersListViewAdapter  extends BaseListViewAdapter {
	protected static final String   TAG 				= "OrdersListViewAdapter";
	/**
	 * Backing list read by getCount, getItem and getView; setAllOrderItemList swaps in the
	 * caller's list by reference, so it may become null, which these read methods tolerate.
	 */
	public List<OrderListItem>		allOrderItemList	= null;
	
	/**
	 * Event codes passed to the selection listener; ButtonListener sends PAY, RETREAT, CANCEL,
	 * REBUY and BTN_CLICK.
	 */
	public final static int 		LIST_ONCLICK 		= 1;
	public final static int 		BTN_CLICK_PAY		= 2;
	public final static int 		BTN_CLICK_RETREAT	= 3;
	public final static int 		BTN_CLICK_CANCEL	= 4;
	public final static int 		BTN_CLICK_REBUY		= 5;
	public final static int 		BTN_CLICK			= 6;

	public OrdersListViewAdapter(Context cont) {
		mContext = cont;
		mInflater = LayoutInflater.from(mContext);
		// Only one layout is registered, so the index 0 returned by getItemViewType always selects
		// it.
		TypeList.clear();		
		allOrderItemList = new ArrayList<OrderListItem>();
		TypeList.add(R.layout.item_orderlist_layout);
	}

	protected void checkAllOrderItemList() {
		if (allOrderItemList == null) {
			allOrderItemList = new ArrayList<OrderListItem>();
		}
	}

	public boolean isHasData() {
		if (allOrderItemList == null
				|| allOrderItemList.size() == 0)
			return false;
		
		return true;
	}
	/**
	 * Merges a page into the list, first emptying it when bNeedRemoveExist is set: with [A, B]
	 * listed and [B', C] passed in without clearing, the result is [A, B', C].
	 */
	public void addMoreDate(List<OrderListItem> moreItem, boolean bNeedRemoveExist) {	  
		boolean bFind = false;
		if (bNeedRemoveExist)
			allOrderItemList.clear();
		
		for (int i=0; moreItem != null && i<moreItem.size(); i++)
		{
			OrderListItem item =  moreItem.get(i);
			// Each incoming item is refreshed with updateData before it is compared or stored.
			item.updateData();
			bFind = false;
			for(int j=0; j<allOrderItemList.size(); j++)
			{
				// An order whose id is already listed is replaced in place and keeps its position,
				// so reloading a page does not duplicate rows.
				if (allOrderItemList.get(j).getOrderid().equals(item.getOrderid()) )
				{
					allOrderItemList.set(j, item);
					bFind = true;
					break;
				}
			}
			if (!bFind)
			{
				Log.d(TAG, item.toString());
				allOrderItemList.add(item);
			}
		}
		// A single refresh after the whole batch rather than one per item.
		this.notifyDataSetChanged();
	}
	
	public List<OrderListItem> getAllOrderItemList() {
		return allOrderItemList;
	}
	
	public void setAllOrderItemList(List<OrderListItem> allOrderItemList) {
		this.allOrderItemList = allOrderItemList;
	}

	public void ClearAll()
	{
		if (allOrderItemList != null)
		{
			allOrderItemList.clear();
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
		return allOrderItemList != null ? allOrderItemList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions or a null list give null instead of throwing.
		return allOrderItemList == null ? null : position < 0
				|| position >= allOrderItemList.size() ? null : allOrderItemList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		int type = getItemViewType(position);
		BaseViewItem item = (BaseViewItem) getItem(position);
		int id = 0;
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// kept in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(TypeList.get(type), null);
			
			if(item!=null){
				// The keys of the item's mMap are treated as view ids; only ids found in this
				// layout are kept, stored in parallel in List_Object and List_id.
				if(item.mMap!=null && convertView!=null){
					Iterator<Integer> iter = item.mMap.keySet().iterator();
					while (iter.hasNext()) {
						id = iter.next();
						Object obj = convertView.findViewById(id);
						if(obj!=null){
							holder.List_Object.add(obj);
							holder.List_id.add(id);
						}
					}
					// The tag is set only when mMap exists, so a recycled view without it yields a
					// null holder and is returned unfilled.
					convertView.setTag(holder);
				}
			}
		}else{
			holder = (ViewHolder) convertView.getTag();	
		}
		
		if(holder!=null){
			holder.SetValue(item,this);
		}
		return convertView;
	}

	public static class ViewHolder extends BaseViewHolder {
		public boolean SetValue(BaseViewItem item, BaseListViewAdapter parent) {
			
			OrderListItem orderItem = (OrderListItem) item;
			// The products field is a JSON array string, parsed into goods on every bind; its size
			// drives the image slots, the more indicator and the item count.
			List<GoodsItem> GoodsItemlist = JSON.parseArray(orderItem.getProducts(), GoodsItem.class);

			boolean rtn = super.SetValue(item, parent);
			Object obj = null;
			int id = 0;
			int i = 0;
			
			// i walks List_id in step with the iterator.
			for (Iterator<Object> iter = List_Object.iterator(); iter.hasNext();) {
				obj = iter.next();
				// An error on one view is printed and the loop moves on to the next view.
				try {
					if (obj != null) {
						id = List_id.get(i);

						if (id == R.id.id_order_id) {
							TextView tv = (TextView) obj;
							// Order type 2 adds an exchange marker after the order number.
							if (orderItem.getOrder_type() == 2)
								tv.setText("订单号:  " + orderItem.getOrderid() + "  (换货)");
							else
								tv.setText("订单号:  " + orderItem.getOrderid());
						}
						else if (id == R.id.id_order_time) {
							TextView tv = (TextView) obj;
							tv.setText("订单时间:  " + orderItem.getAddtime());
						}
						else if (id == R.id.id_goods_more) {
							View more = (View) obj;
							// At most three thumbnails are shown, so the more indicator appears
							// only from the fourth goods entry on.
							if (GoodsItemlist.size() > 3)
								more.setVisibility(View.VISIBLE);
							else
								more.setVisibility(View.GONE);
						}						
						else if (id == R.id.id_order_status) {
							TextView tv = (TextView) obj;
							tv.setText(orderItem.getStatus_desc() + "");
						}
						else if (id == R.id.id_pay_all) {
							TextView tv = (TextView) obj;
							// Sums quantities rather than entries: goods with counts 2 and 3 show
							// 5 items.
							int count = 0;
							for (int m = 0; m < GoodsItemlist.size(); m++) {
								count += GoodsItemlist.get(m).getCount();
							}
							tv.setText("共 " + count + " 件商品, " + "合计: ￥ " + orderItem.getPrice());
						}
						else if (id == R.id.btn_operator) {
							Button btn = (Button) obj;
							// Each action button is visible only when its order flag equals 1;
							// otherwise its listener is also cleared, so a recycled row cannot
							// fire an action for an order that does not allow it.
							if (orderItem.getPay_accept() == 1) {
								btn.setText(parentView.mContext.getText(R.string.pay).toString());
								btn.setVisibility(View.VISIBLE);
								// A new listener on each bind captures the order currently shown
								// in this row.
								btn.setOnClickListener(new ButtonListener(orderItem,parentView));
							}
							else {
								btn.setVisibility(View.GONE);
								btn.setOnClickListener(null);
							}
						}
						else if (id == R.id.btn_backgoods) {
							Button btn = (Button) obj;
							if (orderItem.getSt_retreat() == 1) {
								btn.setVisibility(View.VISIBLE);
								btn.setOnClickListener(new ButtonListener(orderItem,parentView));
							}
							else {
								btn.setVisibility(View.GONE);
								btn.setOnClickListener(null);
							}
						}
						
						else if (id == R.id.btn_canclegoods) {
							Button btn = (Button) obj;
							if (orderItem.getSt_cancel() == 1) {
								btn.setVisibility(View.VISIBLE);
								btn.setOnClickListener(new ButtonListener(orderItem,parentView));
							}
							else {
								btn.setVisibility(View.GONE);
								btn.setOnClickListener(null);
							}
						}
						else if (id == R.id.id_orderlist_view) {
							 View orderRow = (View)obj;
							 orderRow.setOnClickListener(new ButtonListener(orderItem,parentView));
						}
						else if (id == R.id.btn_buyagain)
						{
							Button btn = (Button) obj;
							if (orderItem.getSt_rebuy() == 1) {
								btn.setVisibility(View.VISIBLE);
								btn.setOnClickListener(new ButtonListener(orderItem,parentView));
							}
							else {
								btn.setVisibility(View.GONE);
								btn.setOnClickListener(null);
							}
						}
						else if (id == R.id.id_goods_img1) {
							ImageView ivGoodsImg = (ImageView) obj;
							// Image slots 1 to 3 show goods entries 0 to 2 and are hidden when the
							// list is shorter.
							if (GoodsItemlist.size() > 0) {
								// Appending "" turns a null picture into the text null rather than
								// passing null.
								ImageLoader.getInstance().displayImage(
										GoodsItemlist.get(0).getPicture()+"", 
										ivGoodsImg, 
										Utils.getDisplayImageOption());
								ivGoodsImg.setVisibility(View.VISIBLE);
							}
							else
								ivGoodsImg.setVisibility(View.GONE);
						}
						else if (id == R.id.id_goods_img2) {
							ImageView ivGoodsImg = (ImageView) obj;
							if (GoodsItemlist.size() > 1) {
								ImageLoader.getInstance().displayImage(
										GoodsItemlist.get(1).getPicture()+"", 
										ivGoodsImg, 
										Utils.getDisplayImageOption());
								ivGoodsImg.setVisibility(View.VISIBLE);
							}
							else
								ivGoodsImg.setVisibility(View.GONE);							
						}
						else if (id == R.id.id_goods_img3) {
							ImageView ivGoodsImg = (ImageView) obj;
							if (GoodsItemlist.size() > 2) {
								ImageLoader.getInstance().displayImage(
										GoodsItemlist.get(2).getPicture()+"", 
										ivGoodsImg, 
										Utils.getDisplayImageOption());
								ivGoodsImg.setVisibility(View.VISIBLE);
							}
							else
								ivGoodsImg.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Incremented outside the try so that a failing view does not shift the ids of the
				// views after it.
				i++;
			}
			
			return rtn;
		}
		/*
		 * 订单操作监听
		 * 
		 * */
		class ButtonListener implements View.OnClickListener{
			OrderListItem item=null;
			BaseListViewAdapter parentView = null;
			public ButtonListener(OrderListItem item,BaseListViewAdapter parentView){
				this.item = item;
				this.parentView = parentView;
			}
			@Override
			public void onClick(View v) {
				// The clicked view's id selects the event code; nothing is sent when no selection
				// listener is set.
				switch (v.getId()) {
				case R.id.btn_operator:
					if (parentView.getmOnSelItemListener() != null) {
						parentView.getmOnSelItemListener().OnSelItem(BTN_CLICK_PAY, item, null);
					}
					break;
				case R.id.btn_backgoods:
					if (parentView.getmOnSelItemListener() != null) {
						parentView.getmOnSelItemListener().OnSelItem(BTN_CLICK_RETREAT, item, null);
					}
					break;
				case R.id.btn_canclegoods:
					if (parentView.getmOnSelItemListener() != null) {
						parentView.getmOnSelItemListener().OnSelItem(BTN_CLICK_CANCEL, item, null);
					}
					break;
				case R.id.btn_buyagain:
					if (parentView.getmOnSelItemListener() != null) {
						parentView.getmOnSelItemListener().OnSelItem(BTN_CLICK_REBUY, item, null);
					}
					break;
					
				// A tap on the whole row reports BTN_CLICK.
				case R.id.id_orderlist_view:	
					if (parentView.getmOnSelItemListener() != null) {
						parentView.getmOnSelItemListener().OnSelItem(BTN_CLICK, item, null);
					}
					break;
				}
			}		
		};

	}
}
