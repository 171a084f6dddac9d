/*
 * Shows one saved address read-only and lets the user set it as the default, edit it or delete it.
 * initTopBar reads the address id from the launching intent, and initView then looks that address
 * up in the shared AddrDateCache, so initTopBar must run first. If the cache is still empty, the
 * fields stay blank until an AddrGetList event arrives and initView runs again. Delete and
 * set-default each send a GET request with the id; on success they post AddrUpdate so the address
 * list reloads, then close this screen. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.TopMenuListViewAdapter;
import com.valtevex.serving.event.AddrGetList;
import com.valtevex.serving.event.AddrUpdate;
import com.valtevex.serving.logic.AddrDateCache;
import com.valtevex.serving.model.AddrItem;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.TopMsgMenuItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.TopMenuUtils;
import com.valtevex.serving.utils.UrlUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 描述：地址详情
 */
public class AddrDetailActivity extends BaseFragmentActivity implements TopMenuUtils.OnMenuItemClickListener {

	/**
	 * Progress toast built once by customToast, shown when a delete or set-default request starts
	 * and cancelled in both of its callbacks.
	 */
	protected Toast toast;
	protected TopMenuUtils topMenuUtils;

	/**
	 * Id of the shown address; stays 0 until initTopBar reads the "addrid" extra, which falls back
	 * to 1 when the extra is absent.
	 */
	int addrid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_more);

		initTopBar();
		initView();
		customToast();

		EventBus.getDefault().register(this);
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();

		if (mCommonTopBar != null) {

			if (getIntent() != null) {
				addrid = getIntent().getIntExtra("addrid", 1);
			}

			mCommonTopBar.isShowRightText(true);

			// The text is cleared so only the "more" icon background shows; tapping it reaches
			// onClickRight.
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mMidTextView.setText(R.string.addr_title_detail);
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.more_icon_selector);
		}

		topMenuUtils = new TopMenuUtils(this);
		// The popup is anchored to the top bar's right view, 300 wide and as tall as its content.
		topMenuUtils.initPopWindow(mCommonTopBar.mRightTextView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
		topMenuUtils.setOnMenuItemClickListener(this);
	}

	@Override
	public void OnMeunItemClick(int menuType, int menuItemIndex, Object obj) {
		TopMsgMenuItem item = (TopMsgMenuItem) obj;

		// Modify opens the edit screen for this id with mode 2, while the list screen's add button
		// passes id 0 with mode 1.
		if (item.getSubMenuType() == TopMsgMenuItem.MSG_MENU_TYPE_ADDR_MODIFY) {
			StartActivityUtils.startAddrModifyActivity(this, addrid, 2);
		} else if (item.getSubMenuType() == TopMsgMenuItem.MSG_MENU_TYPE_ADDR_DEL) {
			delAddr();
		}
	}

	/**
	 * Builds a new two-entry menu each time it opens; the click handler tells the entries apart by
	 * sub-menu type, not by position.
	 */
	protected void showTopMenu() {
		List<TopMsgMenuItem> menuMsgList = new ArrayList<TopMsgMenuItem>();
		TopMsgMenuItem subModifyItem = new TopMsgMenuItem(getResources().getText(R.string.addr_oprator_modify).toString(), 0, TopMsgMenuItem.MSG_MENU_TYPE_ADDR_MODIFY);
		subModifyItem.setType(1);
		menuMsgList.add(subModifyItem);

		TopMsgMenuItem subDelItem = new TopMsgMenuItem(getResources().getText(R.string.addr_oprator_del).toString(), 0, TopMsgMenuItem.MSG_MENU_TYPE_ADDR_DEL);
		subDelItem.setType(1);
		menuMsgList.add(subDelItem);

		TopMenuListViewAdapter topMenuListViewAdapter = new TopMenuListViewAdapter(this, menuMsgList);

		topMenuUtils.showPopMenu(topMenuListViewAdapter);
	}

	@Override
	public void onClickRight() {
		showTopMenu();
	}

	@Override
	protected void initView() {
		super.initView();

		EditText detail = (EditText) findViewById(R.id.et_detail_addr);
		// The fields are disabled so this screen stays read-only; changes go through the modify
		// screen instead.
		detail.setEnabled(false);
		EditText phone = (EditText) findViewById(R.id.et_phone);
		phone.setEnabled(false);
		EditText user = (EditText) findViewById(R.id.et_username);
		user.setEnabled(false);
		TextView area = (TextView) findViewById(R.id.et_area);

		Button btn = (Button) findViewById(R.id.txt_add_save_addr);
		// The layout's save button is reused here as the set-as-default action, handled in
		// onClick.
		btn.setText(R.string.addr_oprator_todefault);
		btn.setOnClickListener(this);

		View vAreaSelector = findViewById(R.id.id_rl_area_selector);
		vAreaSelector.setVisibility(View.GONE);

		AddrItem item = AddrDateCache.getInstance().getItemById(addrid);

		// An address that is already default hides the button; a missing item, as before the cache
		// is filled, leaves it visible.
		if (item != null && item.getIsdefault() > 0) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
		}

		if (item != null) {
			Log.d(TAG, "item:" + item.toString());

			detail.setText(item.getAddress());
			// Joins province, area and city with single spaces, e.g. "A B C".
			area.setText(item.getProvince() + " " + item.getArea() + " " + item.getCity());
			user.setText(item.getReceiver());
			phone.setText(item.getMobile());
		}
	}

	/**
	 * Fired after the list screen refills the cache, so a detail opened before the data arrived is
	 * filled in; this also reruns super.initView and rebinds the button listener.
	 */
	public void onEvent(AddrGetList ev) {
		initView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.txt_add_save_addr) {
			toDefaultAddr();
		}
	}

	private void delAddr() {

		Map<String, String> params = new HashMap<String, String>();
		// The server identifies the address only by this "id" parameter.
		params.put("id", String.valueOf(addrid));

		if (toast != null) {
			toast.show();
		}
		RestClient.getInstance().get(UrlUtils.ADDR_DEL, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (toast != null) {
					toast.cancel();
				}
				ToastUtils.ShowToast(R.string.addr_operator_del_err);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (toast != null) {
					toast.cancel();
				}

				// The reply is wrapped in BaseJsonMode; errcode 0 means success, and any other
				// code shows the server's message and keeps the screen open.
				BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);

				Log.d(TAG, "成功:" + responseString);
				Log.d(TAG, "成功:" + basejson.getValue());
				if (basejson.getErrcode() == 0) {// 处理成功
					ToastUtils.ShowToast(R.string.addr_operator_del_ok);
					// AddrUpdate makes AddrListActivity fetch the list again, so the deleted row
					// disappears there before this screen closes.
					EventBus.getDefault().post(new AddrUpdate());
					AddrDetailActivity.this.finish();
				} else {
					ToastUtils.ShowToast(basejson.getMessage());
				}
			}
		});
	}

	/**
	 * Same flow as delAddr, sent to the set-default endpoint; on success the list reloads and
	 * shows the new default first marked.
	 */
	private void toDefaultAddr() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(addrid));

		if (toast != null) {
			toast.show();
		}
		RestClient.getInstance().get(UrlUtils.ADDR_DEFAULT, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (toast != null) {
					toast.cancel();
				}
				ToastUtils.ShowToast(R.string.addr_operator_default_err);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (toast != null) {
					toast.cancel();
				}

				BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);

				Log.d(TAG, "成功:" + responseString);
				Log.d(TAG, "成功:" + basejson.getValue());
				if (basejson.getErrcode() == 0) {// 处理成功
					ToastUtils.ShowToast(R.string.addr_operator_default_ok);
					EventBus.getDefault().post(new AddrUpdate());
					AddrDetailActivity.this.finish();
				} else {
					ToastUtils.ShowToast(basejson.getMessage());
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the register call in onCreate so the bus keeps no reference to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	protected void customToast() {
		LayoutInflater inflater = getLayoutInflater();
		// The inflated progress layout becomes the toast's whole view, with its text set to the
		// operation-in-progress message.
		View layout = inflater.inflate(R.layout.custom_toast_progress, (ViewGroup) findViewById(R.id.llToast));

		TextView title = (TextView) layout.findViewById(R.id.id_loading_tv_remind);
		title.setText(R.string.addr_oprator);

		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

	}
}
