/*
 * Lists orders page by page, ten per request. Row taps and per-row buttons go to the order detail
 * screen or to the pay, return, cancel and rebuy actions of BasePayActivity. getOrderlistData
 * sends requests through a lazily created MutiplePageDataRequst, which answers through TaskNotify.
 * TaskNotify parses the page, records its index, sets the load-more state and hands the rows to
 * the adapter. The isClear flag, set by pull-to-refresh and by UpdateOrderEvent, makes the next
 * response replace the adapter's rows instead of appending to them.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.BaseListViewAdapter;
import com.valtevex.serving.adapter.OrdersListViewAdapter;
import com.valtevex.serving.event.UpdateOrderEvent;
import com.valtevex.serving.interfaces.IRestDataReqNotify;
import com.valtevex.serving.logic.MutiplePageDataRequst;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.OrderListItem;
import com.valtevex.serving.model.orderDataItem;
import com.valtevex.serving.ui.XListView;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.UrlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BasePayActivity implements IRestDataReqNotify, XListView.IXListViewListener, BaseListViewAdapter.OnSelItemListener {
	protected MutiplePageDataRequst mMutiplePageDataRequst;
	private XListView mListView;
	private OrdersListViewAdapter mOrdersListViewAdapter;
	/**
	 * Uses the row id, not the position, as the index into the adapter's full order list. The
	 * detail screen is opened with an empty charge and false as the last argument.
	 */
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OrderListItem item = mOrdersListViewAdapter.getAllOrderItemList().get((int) id);
			StartActivityUtils.startOrderDetailActivity(OrderListActivity.this, item.getOrderid(), "", false);
		}
	};
	/**
	 * True means the next successful page replaces the adapter content; TaskNotify sets it back to
	 * false after adding the rows.
	 */
	private boolean isClear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderlist);
		initView();
		initTopBar();
		EventBus.getDefault().register(this);
		getOrderlistData(1);
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView.setText(R.string.my_order_list);
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mListView = (XListView) findViewById(R.id.main_listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(onListItemClickListener);

		mOrdersListViewAdapter = new OrdersListViewAdapter(this);
		mOrdersListViewAdapter.setmListView(mListView);
		mOrdersListViewAdapter.setmOnSelItemListener(this);
		mListView.setAdapter(mOrdersListViewAdapter);
	}

	@Override
	public void OnSelItem(int nFromType, Object item, Object objParam) {
		if (item != null) {
			OrderListItem orderItem = (OrderListItem) item;
			if (nFromType == OrdersListViewAdapter.LIST_ONCLICK) {
				StartActivityUtils.startOrderDetailActivity(this, orderItem.getOrderid(), "", false);
			} else if (nFromType == OrdersListViewAdapter.BTN_CLICK_RETREAT) {
				backGoods(orderItem.getOrderid());
			} else if (nFromType == OrdersListViewAdapter.BTN_CLICK_CANCEL) {
				cancelOrder(orderItem.getOrderid(), orderItem.getPay_status());
			} else if (nFromType == OrdersListViewAdapter.BTN_CLICK_REBUY) {
				reBuy(orderItem.getProducts());
			} else if (nFromType == OrdersListViewAdapter.BTN_CLICK_PAY) {
				OnClickPay(orderItem);
			} else if (nFromType == OrdersListViewAdapter.BTN_CLICK) {
				StartActivityUtils.startOrderDetailActivity(this, orderItem.getOrderid(), "", false);
			}
		}
	}

	@Override
	protected void OnSuccess() {
		super.OnSuccess();
		// Requests page 1 again without setting isClear, so addMoreDate receives false for this
		// response.
		getOrderlistData(1);
	}

	public void onEvent(UpdateOrderEvent ev) {
		// Setting isClear before the request makes the refreshed first page replace all rows
		// already shown.
		isClear = true;
		getOrderlistData(1);
	}

	private void getOrderlistData(int pindex) {
		// Created on first use and then reused, so the page index it holds carries over between
		// requests.
		if (mMutiplePageDataRequst == null) {
			mMutiplePageDataRequst = new MutiplePageDataRequst();
			mMutiplePageDataRequst.setmIRestDataReqNotify(this);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("index", pindex + "");
		// Every request asks for 10 orders; the first load and each refresh use index 1.
		params.put("size", "10");
		mMutiplePageDataRequst.get(UrlUtils.ORDER_LIST, params);
	}

	@Override
	public void TaskNotify(int taskType, String result, int code) {
		// Both pull indicators stop on every callback, whatever the result, so a failed request
		// does not leave one spinning.
		mListView.stopLoadMore();
		mListView.stopRefresh();
		if (code == 1) {
			if (result != null && StringUtils.isJson(result)) {
				BaseJsonMode basejson = JSON.parseObject(result, BaseJsonMode.class);
				Log.d(TAG, "result:" + result);
				// Only errcode 0 changes the list. The response's pindex becomes the current page,
				// so getNextPageIndex continues from it.
				if (basejson.getErrcode() == 0) {
					mMutiplePageDataRequst.setCurPageIndex(basejson.getPindex());
					String payTypes = basejson.getPaytypes();
					if (payTypes != null && !payTypes.isEmpty()) {
						listPay = JSON.parseArray(payTypes, orderDataItem.class);
					}

					List<OrderListItem> orderItemlist = new ArrayList<OrderListItem>();
					orderItemlist = JSON.parseArray(basejson.getData(), OrderListItem.class);
					// Load-more is turned off when the page is missing or empty, or when the
					// returned pindex equals psize; for example, pindex 3 with psize 3 turns it
					// off.
					if (null == orderItemlist || 0 == orderItemlist.size()
							|| basejson.getPindex() == basejson.getPsize()) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					mOrdersListViewAdapter.addMoreDate(orderItemlist, isClear);
					isClear = false;
				}
			}
		}
		// Runs even after a failed or rejected response, so the placeholder always matches the
		// adapter's current count.
		updateView();

	}

	private void updateView() {
		View viewDes = findViewById(R.id.id_des);
		View viewNothing = findViewById(R.id.id_text_nothing);
		if (mOrdersListViewAdapter.getCount() <= 0) {
			viewDes.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			viewNothing.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			viewDes.setVisibility(View.VISIBLE);
			viewNothing.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh(View fromView, boolean isUpdateTime) {
		// Reloads page 1 with clearing only when isUpdateTime is false; a call with true does
		// nothing.
		if (!isUpdateTime) {
			isClear = true;
			getOrderlistData(1);
		}

	}

	@Override
	public void onLoadMore(View fromView) {
		if (mMutiplePageDataRequst != null) {
			// Asks for the page after the one recorded by TaskNotify; before any request has
			// created the pager, nothing is sent.
			getOrderlistData(mMutiplePageDataRequst.getNextPageIndex());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
