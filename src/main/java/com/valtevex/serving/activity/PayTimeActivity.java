/*
 * Lets the user pick a delivery date, a time slot and a payment way for an order, then reports the
 * three chosen indices over EventBus. initView reads a JSON order string and starting indices from
 * the launching Intent, parses three lists from it, and binds the dates and times to two wheels
 * and the payment ways to a grid. The index fields are shared by the wheel listeners, the grid
 * click listener and updatePayTime, which rebuilds the summary label. Tapping save posts a
 * PayTimeSelEvent with the current indices, and so does destroying the screen.
 */
package com.valtevex.serving.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.PayTimeTypeAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.event.PayTimeSelEvent;
import com.valtevex.serving.model.orderDataItem;
import com.valtevex.serving.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class PayTimeActivity extends BaseFragmentActivity {
	
	/**
	 * JSON text from the "content" extra, whose receipt_date, receipt_time and pay_type fields are
	 * themselves JSON array strings.
	 */
	private String orderContent;
	private CommonAdapter<orderDataItem> payWayAdapter;
	private WheelView mDateWheelView,mTimeWheelView;
	/**
	 * Indices into listDate, listTime and listPay, seeded from the "datesel", "timesel" and
	 * "paysel" extras with 0 as the default.
	 */
	private int curDateIndex=0,curTimeIndex=0,curPayIndex=0;
	/**
	 * True while the user drags a wheel; change events are ignored meanwhile and the index is read
	 * once, when the scroll finishes.
	 */
	private boolean isDateAscrolling=false,isTimeAscrolling=false;
	/**
	 * The lists start empty, so a missing or unparsable order leaves them empty and the wheel and
	 * grid setup below skips them.
	 */
	List<orderDataItem> listDate = new ArrayList<orderDataItem>();
	List<orderDataItem> listTime = new ArrayList<orderDataItem>();
	List<orderDataItem> listPay = new ArrayList<orderDataItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_pay_sel);
		initTopBar();
		initView();
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView
					.setText(R.string.addr_paytimeway);
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
		}
	}
	@Override
	public void onClickRight() {
		super.onClickRight();
	}
	/**
	 * Both listDate and listTime must hold the current indices; the label is the addr_paytime
	 * text, two spaces, the date name, three spaces and the time name.
	 */
	private void updatePayTime() {
		TextView tvTime = (TextView)findViewById(R.id.id_pay_time);
		String sTime = getText(R.string.addr_paytime).toString();
		sTime = sTime + "  " + listDate.get(curDateIndex).getName() +"   " + listTime.get(curTimeIndex).getName();
		tvTime.setText(sTime);
	}
	@Override
	protected void initView() {
		super.initView();
		View sure = findViewById(R.id.txt_save);
		sure.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent!=null) {
			orderContent = getIntent().getStringExtra("content");
			curDateIndex = getIntent().getIntExtra("datesel", 0);
			curTimeIndex = getIntent().getIntExtra("timesel", 0);
			curPayIndex = getIntent().getIntExtra("paysel", 0);
		}
		try {
			// Any parse error, including a paysel index outside listPay, is caught and logged
			// below; lists parsed before the error keep their new contents.
			if (orderContent!=null&&StringUtils.isJson(orderContent)) {
				orderDataItem basejson = JSON.parseObject(orderContent, orderDataItem.class);
				if (basejson.getReceipt_date()!=null) {
					listDate = JSON.parseArray(basejson.getReceipt_date(), orderDataItem.class);
					Log.d(TAG, "listDate:"+listDate.toString());
				}
				if (basejson.getReceipt_time()!=null) {
					listTime = JSON.parseArray(basejson.getReceipt_time(), orderDataItem.class);
					Log.d(TAG, "listTime:"+listTime.toString());
				}
				if (basejson.getPay_type()!=null) {
					listPay = JSON.parseArray(basejson.getPay_type(), orderDataItem.class);
					// Marks the starting payment way so the grid draws it highlighted.
					listPay.get(curPayIndex).setSelect(true);
					Log.d(TAG, "listPay:"+listPay.toString());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "orderContent", e);
		}
		if (listDate.size()>0) {
			PayTimeTypeAdapter dateAdapter = new PayTimeTypeAdapter(this);
			dateAdapter.setList(listDate);
			mDateWheelView = (WheelView) findViewById(R.id.id_date_wheelview);
			mDateWheelView.setVisibleItems(4);
			mDateWheelView.setViewAdapter(dateAdapter);
			// Set before the listeners are attached, so this starting position does not call
			// updatePayTime; the summary is filled once the time wheel is ready.
			mDateWheelView.setCurrentItem(curDateIndex);
			mDateWheelView.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// Outside a drag each change updates the index at once; during a drag the
					// scroll-finished handler takes over.
					if (!isDateAscrolling) {
						curDateIndex = newValue;
						updatePayTime();
					}
				}
			});
			mDateWheelView.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
					isDateAscrolling = true;
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					isDateAscrolling = false;
					curDateIndex = mDateWheelView.getCurrentItem();
					updatePayTime();
				}
			});
		}
		if (listTime.size()>0) {
			PayTimeTypeAdapter timeAdapter = new PayTimeTypeAdapter(this);
			timeAdapter.setList(listTime);
			mTimeWheelView = (WheelView) findViewById(R.id.id_time_wheelview);
			mTimeWheelView.setVisibleItems(4);
			mTimeWheelView.setViewAdapter(timeAdapter);
			mTimeWheelView.setCurrentItem(curTimeIndex);
			mTimeWheelView.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					if (!isTimeAscrolling) {
						curTimeIndex = newValue;
						updatePayTime();
					}
				}
			});
			mTimeWheelView.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
					isTimeAscrolling = true;
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					isTimeAscrolling = false;
					curTimeIndex = mTimeWheelView.getCurrentItem();
					updatePayTime();
				}
			});
			// Fills the summary once at start, and only when times exist.
			updatePayTime();
		}
		payWayAdapter = new CommonAdapter<orderDataItem>(this, R.layout.item_area_wheel_layout) {

			@Override
			public void convert(ViewHolder helper, orderDataItem item,
					int position) {
				if (item!=null) {
					helper.setText(R.id.subtype_name, item.getName());
					// The selected entry gets a solid colour; every other entry gets the selector
					// drawable.
					if (item.isSelect()) {
						helper.setBackgroundColor(R.id.id_rl_item_view, PayTimeActivity.this.getResources().getColor(R.color.colordfe0dd));
					}else {
						helper.setBackground(R.id.id_rl_item_view, R.drawable.common_bg_item_selecter);
					}
				}

			}
		};
		payWayAdapter.setmDatas(listPay);
		GridView gridPay=(GridView)findViewById(R.id.id_pay_gridview);
		gridPay.setOnItemClickListener(onListItemClickListener);
		gridPay.setAdapter(payWayAdapter);
	}
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The row id is used as the index into listPay, and the loop clears all other flags so
			// only the tapped entry stays selected.
			curPayIndex = (int) arg3;
			for(int i=0;i<listPay.size();i++){
				if(i == arg3){
					listPay.get(i).setSelect(true);
				}else
				{
					listPay.get(i).setSelect(false);
				}
			}
			payWayAdapter.notifyDataSetChanged();
		}
	};
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId()==R.id.txt_save) {
			EventBus.getDefault().post(new PayTimeSelEvent(curDateIndex, curTimeIndex, curPayIndex));
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Posting here means the selection is reported even when the screen is closed without
		// tapping save; a save leads to this post as well.
		EventBus.getDefault().post(new PayTimeSelEvent(curDateIndex, curTimeIndex, curPayIndex));
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
