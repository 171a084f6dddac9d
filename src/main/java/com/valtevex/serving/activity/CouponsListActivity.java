/*
 * Fetches the coupon rows with one GET when the screen is created and shows each row straight from
 * its JSON object, with no model class. initView must run before getCouponsData, because the reply
 * handler writes into mAdapter and mListView. The empty view is attached only after a reply or a
 * failure, so the list area does not show "nothing" while the request is still running.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.UrlUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 描述：我的优惠券. Lists the user's coupons from COUPONS_LIST (rows read straight from the JSON:
 * title, introduce, time, status_desc); the empty view shows once a reply came and nothing is listed.
 */
public class CouponsListActivity extends BaseFragmentActivity {
	private ListView mListView;
	private CommonAdapter<JSONObject> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_list);
		initView();
		initTopBar();
		// The request starts last, once the adapter and list exist for the callbacks to fill.
		getCouponsData();
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView.setText(R.string.coupos_list);
			mCommonTopBar.isShowRightText(true);
			// The text is cleared so that only the phone drawable, set as background, shows on the
			// right.
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mAdapter = new CommonAdapter<JSONObject>(this, R.layout.item_coupons_list_layout) {
			@Override
			public void convert(ViewHolder helper, JSONObject item, int position) {
				helper.setText(R.id.id_coupous_name, item.getString("title"));
				helper.setText(R.id.id_coupous_des, item.getString("introduce"));
				helper.setText(R.id.id_coupous_time, item.getString("time"));
				helper.setText(R.id.id_coupous_status, item.getString("status_desc"));
			}
		};
		mListView = (ListView) findViewById(R.id.main_listview);
		mListView.setAdapter(mAdapter);
	}

	private void getCouponsData() {
		RestClient.getInstance().get(UrlUtils.COUPONS_LIST, null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A failed request still ends in the empty state, since the adapter holds no rows.
				ToastUtils.ShowToast(R.string.addr_oprator_err);
				showEmptyView();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);
				// errcode 0 is success; data carries the coupon array as JSON text, so it is
				// parsed a second time here.
				if (basejson.getErrcode() == 0) {
					List<JSONObject> list = JSON.parseArray(basejson.getData(), JSONObject.class);
					if (list != null) {
						// Passing true drops any earlier rows first, so a repeated reply replaces
						// the list rather than doubling it.
						mAdapter.addData(list, true, false);
					}
				} else {
					ToastUtils.ShowToast(basejson.getMessage());
				}
				// This runs on both branches, so an error reply with an empty adapter also shows
				// the "nothing" view.
				showEmptyView();
			}
		});
	}

	private void showEmptyView() {
		// Once set, the ListView hides itself and shows this view whenever the adapter count is
		// zero, and switches back when rows arrive.
		mListView.setEmptyView(findViewById(R.id.id_item_nothing));
	}
}
