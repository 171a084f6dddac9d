/*
 * Lists the user's saved addresses in a pull-to-refresh list, either for browsing or, when started
 * with flag SELECT_ITEM, for picking one. getMyListData first shows whatever AddrDateCache already
 * holds, then fetches the list from the server, replaces the cache and posts AddrGetList, which an
 * open detail screen uses to redraw. Each row's more icon opens a popup menu whose entries carry
 * that row's address id, so OnMeunItemClick can edit or delete the right address. Any AddrUpdate
 * event, including the one this screen posts after a delete, triggers another fetch. Area data is
 * loaded once at start into the same cache and announced with AreaGetList.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.TopMenuListViewAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.event.AddrGetList;
import com.valtevex.serving.event.AddrSelectEvent;
import com.valtevex.serving.event.AddrUpdate;
import com.valtevex.serving.event.AreaGetList;
import com.valtevex.serving.logic.AddrDateCache;
import com.valtevex.serving.model.AddrItem;
import com.valtevex.serving.model.AreaItem;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.TopMsgMenuItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.ui.XListView;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.StringUtils;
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
 * 描述：我的地址列表
 */
public class AddrListActivity extends BaseFragmentActivity implements XListView.IXListViewListener, TopMenuUtils.OnMenuItemClickListener {

	/**
	 * Values of the "flag" intent extra: 0 browses the list, 1 picks an address and returns it by
	 * event.
	 */
	public final static int PRIVIEW_LIST = 0;
	public final static int SELECT_ITEM = 1;

	/**
	 * Mode read from the intent in initView; the title, the row highlighting and the item click
	 * all branch on it.
	 */
	private int flag = 0;
	/**
	 * Row position highlighted in select mode, taken from the "index" extra; ignored when
	 * browsing.
	 */
	private int curIndex = 0;

	private XListView mListView;
	private CommonAdapter<AddrItem> addrItemAdapter;
	private View addrAdd;

	protected Toast toast;
	protected TopMenuUtils topMenuUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_list);

		// initView runs before initTopBar because it is initView that reads flag from the intent,
		// and initTopBar picks the title from flag.
		initView();
		initTopBar();

		customToast();

		getAreaData();

		getMyListData();

		// Registration is synchronous here while the requests above answer later, so their posted
		// events still reach this activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();

		if (mCommonTopBar != null) {
			if (flag == SELECT_ITEM) {
				mCommonTopBar.mMidTextView.setText(R.string.my_addr_select);
			} else {
				mCommonTopBar.mMidTextView.setText(R.string.addr_title);
			}

			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			// The right view shows a phone icon; onClickRight only passes the tap to the base
			// class.
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
		}
	}

	@Override
	public void onClickRight() {
		super.onClickRight();
	}

	@Override
	protected void initView() {
		super.initView();

		addrAdd = findViewById(R.id.txt_add_new_addr);
		addrAdd.setOnClickListener(this);

		if (getIntent() != null) {
			flag = getIntent().getIntExtra("flag", PRIVIEW_LIST);

			if (flag == SELECT_ITEM) {
				curIndex = getIntent().getIntExtra("index", 0);
			}
		}

		addrItemAdapter = new CommonAdapter<AddrItem>(this, R.layout.item_addr_list_layout) {
			@Override
			public void convert(ViewHolder helper, AddrItem item, int position) {
				if (item != null) {
					helper.setText(R.id.id_user_name, item.getReceiver());
					helper.setText(R.id.id_user_phone, item.getMobile());
					// Row text puts the default label first for the default address, e.g.
					// "<default> P A C street", otherwise just "P A C street".
					String detailAddr = (item.getIsdefault() > 0 ? getText(R.string.addr_default).toString() + " "
							: "") + item.getProvince() + " " + item.getArea() + " " + item.getCity() + " " + item.getAddress();
					helper.setText(R.id.id_user_addr, detailAddr);
					// A new listener holding this row's address id is attached on every bind, so
					// recycled views always point at the address now shown.
					helper.getView(R.id.id_img_more).setOnClickListener(new ButtonListener(item.getId()));

					// Browsing highlights the default address; selecting highlights the row at
					// curIndex. The more icon is visible in every case.
					if (flag == PRIVIEW_LIST) {
						if (item.getIsdefault() > 0) {
							helper.getView(R.id.id_img_more).setVisibility(View.VISIBLE);
							helper.setBackgroundColor(R.id.id_rl_item_view, getResources().getColor(R.color.colordfe0dd));
						} else {
							helper.getView(R.id.id_img_more).setVisibility(View.VISIBLE);
							helper.setBackground(R.id.id_rl_item_view, R.drawable.common_bg_item_selecter);
						}

					} else if (flag == SELECT_ITEM) {

						if (position == curIndex) {
							helper.getView(R.id.id_img_more).setVisibility(View.VISIBLE);
							helper.setBackgroundColor(R.id.id_rl_item_view, getResources().getColor(R.color.colordfe0dd));
						} else {
							helper.getView(R.id.id_img_more).setVisibility(View.VISIBLE);
							helper.setBackground(R.id.id_rl_item_view, R.drawable.common_bg_item_selecter);
						}
					}
				}
			}
		};

		mListView = (XListView) findViewById(R.id.main_listview);
		// Only pull-to-refresh is enabled; onLoadMore is left empty since the whole list comes in
		// one request.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(onListItemClickListener);
		mListView.setXListViewListener(this);
		mListView.setAdapter(addrItemAdapter);

		// The popup is set up per click in ButtonListener, anchored to the icon that was tapped,
		// so only the listener is set here.
		topMenuUtils = new TopMenuUtils(this);
		topMenuUtils.setOnMenuItemClickListener(this);
	}

	@Override
	public void OnMeunItemClick(int menuType, int menuItemIndex, Object obj) {
		TopMsgMenuItem item = (TopMsgMenuItem) obj;

		if (item.getSubMenuType() == TopMsgMenuItem.MSG_MENU_TYPE_ADDR_MODIFY) {
			// getData holds the address id that showTopMenu stored, not a list position.
			StartActivityUtils.startAddrModifyActivity(this, item.getData(), 2);
		} else if (item.getSubMenuType() == TopMsgMenuItem.MSG_MENU_TYPE_ADDR_DEL) {
			delAddr(item.getData());
		}
	}

	/**
	 * Deletes an address by id; on success it posts AddrUpdate, which this activity's own onEvent
	 * handles by fetching the list again, and the screen stays open.
	 */
	private void delAddr(int addrid) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(addrid));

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

				BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);

				Log.d(TAG, "成功:" + responseString);
				Log.d(TAG, "成功:" + basejson.getValue());
				if (basejson.getErrcode() == 0) {// 处理成功
					ToastUtils.ShowToast(R.string.addr_operator_del_ok);
					EventBus.getDefault().post(new AddrUpdate());
				} else {
					ToastUtils.ShowToast(basejson.getMessage());
				}
			}
		});
	}

	@Override
	public void onRefresh(View fromView, boolean isUpdateTime) {
		// A fetch runs only when isUpdateTime is false.
		if (!isUpdateTime) {
			getMyListData();
		}
	}

	@Override
	public void onLoadMore(View fromView) {

	}

	public void onEvent(AddrUpdate ev) {
		getMyListData();
	}

	private void getAreaData() {
		Map<String, String> params = new HashMap<String, String>();
		// Fixed "pid" value sent with every area request.
		params.put("pid", "2");

		RestClient.getInstance().get(UrlUtils.ADDR_AREA, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				// The area reply is parsed directly as a JSON array of AreaItem, not unwrapped
				// from BaseJsonMode as the address list is; failures and non-JSON replies leave
				// the cache unchanged.
				if (responseString != null && StringUtils.isJson(responseString)) {

					List<AreaItem> areaItemlist = new ArrayList<AreaItem>();
					areaItemlist = JSON.parseArray(responseString, AreaItem.class);
					AddrDateCache.getInstance().setAreaItemlist(areaItemlist);

					EventBus.getDefault().post(new AreaGetList());
				}
			}
		});
	}

	private void getMyListData() {

		// Cached rows are shown at once so the list is not empty while the request is pending.
		if (AddrDateCache.getInstance().getAddrItemlist() != null && AddrDateCache.getInstance().getAddrItemlist().size() > 0 && addrItemAdapter != null) {
			addrItemAdapter.addData(AddrDateCache.getInstance().getAddrItemlist(), false, false);
		}

		RestClient.getInstance().get(UrlUtils.ADDR_MY_LIST, null, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// stopRefresh ends the pull-to-refresh indicator, so both callbacks must call it.
				mListView.stopRefresh(); // 刷新完毕
				ToastUtils.ShowToast(R.string.addr_title_list_req_err);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				mListView.stopRefresh(); // 刷新完毕

				BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);
				Log.d(TAG, "onSuccess:" + responseString);
				if (basejson.getErrcode() == 0) {// 处理成功
					List<AddrItem> addrItemlist = new ArrayList<AddrItem>();
					addrItemlist = JSON.parseArray(basejson.getValue(), AddrItem.class);

					// The cache is cleared and refilled before AddrGetList is posted, so listeners
					// read the new list.
					AddrDateCache.getInstance().clear();
					AddrDateCache.getInstance().setAddrItemlist(addrItemlist);

					EventBus.getDefault().post(new AddrGetList());

					if (addrItemAdapter != null) {
						// The adapter is loaded from the same list the cache now holds.
						addrItemAdapter.addData(addrItemlist, true, false);
					}
				} else {
					ToastUtils.ShowToast(basejson.getMessage());
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.txt_add_new_addr) {
			// Id 0 with mode 1 opens the edit screen for a new address, unlike mode 2 used for
			// editing an existing one.
			StartActivityUtils.startAddrModifyActivity(this, 0, 1);
		}
	}

	/***
	 * 监听列表Item点击事件
	 */
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The id the list passes is cast to int and used as an index into the cached list; a
			// null result ignores the tap.
			AddrItem item = AddrDateCache.getInstance().getItemByIndex((int) id);

			if (item != null) {
				if (flag == AddrListActivity.SELECT_ITEM) {
					// In select mode the index and the item are posted in AddrSelectEvent and the
					// screen closes; otherwise the detail screen opens with the address id.
					EventBus.getDefault().post(new AddrSelectEvent((int) id, item));
					AddrListActivity.this.finish();
				} else {
					StartActivityUtils.startAddrDetailActivity(AddrListActivity.this, item.getId());
				}
			}
		}
	};

	/**
	 * Click listener for a row's more icon that remembers which address the row showed.
	 */
	class ButtonListener implements View.OnClickListener {
		private int addrId;

		public ButtonListener(int addrId) {
			this.addrId = addrId;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.id_img_more) {
				// Re-anchors the shared popup to the tapped icon before filling it.
				topMenuUtils.initPopWindow(v, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
				showTopMenu(addrId);
			}
		}
	}

	/**
	 * Builds a new modify/delete menu where both entries carry addrId through setData for
	 * OnMeunItemClick.
	 */
	protected void showTopMenu(int addrId) {
		List<TopMsgMenuItem> menuMsgList = new ArrayList<TopMsgMenuItem>();
		TopMsgMenuItem subModifyItem = new TopMsgMenuItem(getResources().getText(R.string.addr_oprator_modify).toString(), 0, TopMsgMenuItem.MSG_MENU_TYPE_ADDR_MODIFY);
		subModifyItem.setType(1);
		subModifyItem.setData(addrId);
		menuMsgList.add(subModifyItem);

		TopMsgMenuItem subDelItem = new TopMsgMenuItem(getResources().getText(R.string.addr_oprator_del).toString(), 0, TopMsgMenuItem.MSG_MENU_TYPE_ADDR_DEL);
		subDelItem.setType(1);
		subDelItem.setData(addrId);
		menuMsgList.add(subDelItem);

		TopMenuListViewAdapter topMenuListViewAdapter = new TopMenuListViewAdapter(this, menuMsgList);

		topMenuUtils.showPopMenu(topMenuListViewAdapter);
	}

	/**
	 * Same progress toast as the detail screen, with the list-loading text.
	 */
	protected void customToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_progress, (ViewGroup) findViewById(R.id.llToast));

		TextView title = (TextView) layout.findViewById(R.id.id_loading_tv_remind);
		title.setText(R.string.addr_do_getllist);

		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the register call in onCreate, so AddrUpdate events stop reaching this screen
		// once it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
