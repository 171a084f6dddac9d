/*
 * Builds the coupon picker from the launching intent alone, with no request. The row whose
 * position equals the "index" extra gets a solid colour and every other row gets the selector
 * drawable. Tapping a row posts the coupon and its position on the EventBus and closes the screen,
 * so the caller must be registered to receive the choice.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.event.couponsSelectEvent;
import com.valtevex.serving.model.CouponsSelItem;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 描述：选择优惠券. Lists the coupons of the "list" extra (the order's JSON array), marks the one at
 * "index" (-1: none), and sends the choice back by couponsSelectEvent with its position in that
 * same array.
 */
public class CouponsSelActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private List<CouponsSelItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_sel);
		initView();
		initTopBar();
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView.setText(R.string.coupos_select);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// The default -1 matches no row, because positions start at 0.
		final int index = getIntent().getIntExtra("index", -1);
		// mList stays null when the extra is missing, hence the null check before it is handed to
		// the adapter.
		mList = JSON.parseArray(getIntent().getStringExtra("list"), CouponsSelItem.class);
		CommonAdapter<CouponsSelItem> adapter = new CommonAdapter<CouponsSelItem>(this, R.layout.item_coupons_list_layout) {
			@Override
			public void convert(ViewHolder helper, CouponsSelItem item, int position) {
				helper.setText(R.id.id_coupous_name, item.getTitle());
				helper.setText(R.id.id_coupous_des, item.getIntroduce());
				// The current choice is marked like the chosen address in AddrListActivity.
				if (position == index) {
					helper.setBackgroundColor(R.id.id_rl_item_view, getResources().getColor(R.color.colordfe0dd));
				} else {
					// This branch is needed because rows are recycled: a reused view that was the
					// marked row would otherwise keep its colour.
					helper.setBackground(R.id.id_rl_item_view, R.drawable.common_bg_item_selecter);
				}
			}
		};
		if (mList != null) {
			adapter.setmDatas(mList);
		}
		ListView listView = (ListView) findViewById(R.id.main_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// CommonAdapter uses the position as the item id, so id indexes mList directly: tapping
		// the third row gives id 2, and the event carries index 2 and mList.get(2).
		EventBus.getDefault().post(new couponsSelectEvent((int) id, mList.get((int) id)));
		// Closing right after posting returns to the caller, which already has the choice.
		finish();
	}
}
