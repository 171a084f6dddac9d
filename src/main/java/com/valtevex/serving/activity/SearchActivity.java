/*
 * Goods search screen: it shows server-supplied hot keywords and a per-user keyword history, and
 * runs paged keyword searches whose pages come back through TaskNotify. onCreate must call
 * initViews first, because addListeners, initDatas and updateView all use the views and adapters
 * it creates. History is kept newest-first in memory and saved through ACache as '#'-joined text.
 * Add and reduce taps in the result list update ShopCarDataCache, refresh the spend label and post
 * a ShopCarEvent on EventBus. The checkout bar checks the cart total against Constant.MIN_BUY_NUM
 * and the login state before asking the server for an order and opening checkout.
 */
package com.valtevex.serving.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.BaseListViewAdapter;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.GoodsListViewAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.event.ShopCarEvent;
import com.valtevex.serving.interfaces.IRestDataReqNotify;
import com.valtevex.serving.logic.MutiplePageDataRequst;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.Constant;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.SearchItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.ui.NoScrollGridView;
import com.valtevex.serving.ui.XListView;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.ACache;
import com.valtevex.serving.utils.KeyBoardUtils;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.UrlUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("DefaultLocale")
public class SearchActivity extends BaseFragmentActivity implements
		View.OnClickListener, BaseListViewAdapter.OnSelItemListener, XListView.IXListViewListener,
		IRestDataReqNotify {

	/**
	 * Loading toast built by customToast; getData shows it and TaskNotify cancels it, in both
	 * cases only when it is non-null.
	 */
	protected Toast toast;
	protected View vCheckOut;
	private Button bnt_back;
	private Button btn_search; // 搜索按钮
	private ImageView iv_search_cancel;
	private EditText et_search_content; // 搜索框输入内容
	private XListView listview;
	private GoodsListViewAdapter adapter;

	private TextView tvSpend;

	private NoScrollGridView gridViewHistoryKeyWord;
	private NoScrollGridView gridViewHotKeyWord;

	protected MutiplePageDataRequst mMutiplePageDataRequst;
	/**
	 * Keyword of the current search; onLoadMore sends it again for every later page.
	 */
	private String searchcontent_str;
	private CommonAdapter<SearchItem> gridViewhistoryAdapter;
	private CommonAdapter<SearchItem> gridViewHotkeyAdapter;

	private View vSearchNothing;
	private View ll_hot_his;
	private View ll_content;
	private View vGoCheckOut;

	/**
	 * Newest keyword first. The in-memory list can grow past nine entries, but only the first nine
	 * are shown and saved.
	 */
	List<SearchItem> historylist = new ArrayList<SearchItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initViews();
		addListeners();
		initDatas();
		// Starts on the hot/history panel with the result and "nothing found" views hidden; it
		// must run after initViews because updateView reads the adapter without a null check.
		updateView(false,false);
		KeyBoardUtils.openKeybord(et_search_content, this);
        getHotData();
        // Fills the spend label from the current cart total as the screen opens.
        updateData(true);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Builds the total label from ShopCarDataCache; while the total is below Constant.MIN_BUY_NUM,
	 * the minimum order amount is appended so the user sees why checkout is refused.
	 */
	private void updateData(boolean onlyspend) {

		if (tvSpend != null) {
			double totalSpend = ShopCarDataCache.getInstance().getSpend();
			if (totalSpend < Constant.MIN_BUY_NUM) {
				tvSpend.setText("合计: ￥" + ShopCarDataCache.getFormatString(totalSpend)+ " (起送价"+Constant.MIN_BUY_NUM+"元)");
			} else {
				tvSpend.setText("合计: ￥" + ShopCarDataCache.getFormatString(totalSpend));
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult=false;
		// While results are listed, Back returns to the hot/history panel and empties the result
		// list instead of leaving; with no results, a second press falls through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK )&& (event.getAction() == KeyEvent.ACTION_DOWN)  && adapter.getAllGoodsItemList().size()>0){
			updateView(false,false);
			adapter.getAllGoodsItemList().clear();
			bResult=true;
		}else{
			bResult=super.onKeyDown(keyCode, event);
		}
		return bResult;
	}
	
	/**
	 * Shows the result panel only when asked to and the adapter has items, and shows the "nothing
	 * found" view only when asked to and the adapter is empty. For example, (true, true) with 0
	 * items shows the hot/history panel plus the nothing view, while (true, true) with 5 items
	 * shows only the results.
	 */
	private void updateView(boolean bShowSearchResult,boolean bNoResult){

		if (adapter != null && adapter.getCount()==0 && bShowSearchResult){
				bShowSearchResult=false;
		}
		if (adapter.getCount()>0){
			bNoResult=false;
		}
		
		vSearchNothing.setVisibility(bNoResult?View.VISIBLE:View.GONE);
		ll_hot_his.setVisibility(bShowSearchResult?View.GONE:View.VISIBLE);
		ll_content.setVisibility(bShowSearchResult?View.VISIBLE:View.GONE);
	}
	
	private void initViews() {
		vSearchNothing=findViewById(R.id.id_search_result_nothing);
		vGoCheckOut=findViewById(R.id.id_view_checkout);		 
		vGoCheckOut.setOnClickListener(this);
		tvSpend=(TextView) findViewById(R.id.id_view_spend);
		vCheckOut=findViewById(R.id.id_ll_checkout);
		ll_hot_his=findViewById(R.id.id_search_default_show);
		ll_content=findViewById(R.id.id_content);
		
		bnt_back = (Button) findViewById(R.id.activity_search_bt_back);
		btn_search = (Button) findViewById(R.id.activity_search_btn_search);
		iv_search_cancel = (ImageView) findViewById(R.id.activity_search_iv_cancel);
		et_search_content = (EditText) findViewById(R.id.activity_search_content_et);
		listview = (XListView) findViewById(R.id.activity_search_listview);
		View clear = findViewById(R.id.id_search_clear);
		clear.setOnClickListener(this);

		adapter = new GoodsListViewAdapter(this);
		// Only pull-up load-more is used; pull-down refresh is off, which is why onRefresh is
		// empty.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(this);
		adapter.setmListView(listview);
		adapter.setmOnSelItemListener(this);
		listview.setAdapter(adapter);
		// Hidden until TaskNotify receives the first page.
		listview.setVisibility(View.GONE);

		// Created once; this activity becomes its notify target, so each page result arrives in
		// TaskNotify until onDestroy detaches it.
		if (mMutiplePageDataRequst == null) {
			mMutiplePageDataRequst = new MutiplePageDataRequst();
			mMutiplePageDataRequst.setmIRestDataReqNotify(this);
		}

		gridViewHotKeyWord = (NoScrollGridView) findViewById(R.id.id_search_hot_gridview);
		gridViewHotkeyAdapter = new CommonAdapter<SearchItem>(this,
				R.layout.item_search_layout) {
			@Override
			public void convert(ViewHolder helper, SearchItem item, int position) {

				helper.setText(R.id.id_search_item_value, item.getName());

			}
		};
		gridViewHotKeyWord.setAdapter(gridViewHotkeyAdapter);
		// Both keyword grids share one click listener, which tells them apart by the parent view
		// id.
		gridViewHotKeyWord.setOnItemClickListener(onListItemClickListener);
		gridViewHistoryKeyWord = (NoScrollGridView) findViewById(R.id.id_search_history_gridview);
		gridViewhistoryAdapter = new CommonAdapter<SearchItem>(this,
				R.layout.item_search_layout) {
			@Override
			public void convert(ViewHolder helper, SearchItem item, int position) {

				helper.setText(R.id.id_search_item_value, item.getName());

			}
		};
		gridViewHistoryKeyWord.setAdapter(gridViewhistoryAdapter);
		gridViewHistoryKeyWord.setOnItemClickListener(onListItemClickListener);

	}

	private void getHotData(){
            // The response body is read as a JSON array of keyword strings. A failed request is
            // ignored and leaves the hot grid empty.
            RestClient.getInstance().get(UrlUtils.GOODS_HOT, null, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    if (s != null && !s.isEmpty()) {
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            List<SearchItem> hotItemList = new ArrayList<SearchItem>();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    SearchItem item = new SearchItem();
                                    // Ids are 1-based positions in the array, so the first keyword
                                    // gets id 1.
                                    item.setId(j + 1);
                                    item.setName(jsonArray.getString(j));
                                    hotItemList.add(item);
                                    // Called once per element, each time with the whole list built
                                    // so far.
                                    gridViewHotkeyAdapter.addData(hotItemList,true,true);
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
	}
 
	private void startSearch(String strKeyWord) {
		KeyBoardUtils.closeKeybord(et_search_content, this);
		// Load-more is re-enabled because the previous search may have turned it off on its last
		// page.
		listview.setPullLoadEnable(true);
		searchcontent_str = strKeyWord;
		if (StringUtils.isEmpty(searchcontent_str)) {
			ToastUtils.showShort(this, getString(R.string.remind_search));
		} else {
			if (adapter != null){
				adapter.addMoreDate(null,true);
			}
			getData(searchcontent_str, 1);
			// History stores the trimmed, lower-cased keyword, while the query sends the keyword
			// as passed in.
			addToHistory(strKeyWord.trim().toLowerCase());
		}
	}

	/**
	 * Moves a repeated keyword to the front instead of storing it twice; the match is exact, so
	 * the caller's lower-casing is what merges different spellings. Example: history [tea, rice]
	 * and the search "rice" give [rice, tea].
	 */
	public void addToHistory(String strKeyWord) {
		for (int i = 0; i < historylist.size(); i++) {
			if (historylist.get(i).getName().equals(strKeyWord)) {
				historylist.remove(i);
				break;
			}
		}
		SearchItem item = new SearchItem();
		item.setName(strKeyWord);
		historylist.add(0, item);
		final View vHistory = findViewById(R.id.id_search_history);
		if (historylist.size() == 0) {
			vHistory.setVisibility(View.GONE);
		} else {
			vHistory.setVisibility(View.VISIBLE);
		}
		// Only the first nine entries are shown, matching the limit that cache2File saves.
		gridViewhistoryAdapter.addData(historylist.subList(0,
				Math.min(9, historylist.size())), true,false);
		cache2File();
	}

	/**
	 * Saves at most nine names, each followed by '#', so [rice, tea] becomes "rice#tea#". The key
	 * includes LocalUserInfo.suserid so every user keeps a separate history.
	 */
	private void cache2File() {
		String all = "";
		for (int i = 0; i < historylist.size() && i < 9; i++) {
			all += historylist.get(i).getName() + "#";
		}
		ACache.get(SearchActivity.this).put(
				"search_key" + LocalUserInfo.suserid, all);
	}

	/**
	 * Rebuilds historylist from the saved text. String.split drops trailing empty strings, so
	 * "rice#tea#" yields [rice, tea]; a missing or empty value leaves the list empty.
	 */
	private void file2Cache() {
		historylist.clear();
		String content = ACache.get(SearchActivity.this).getAsString(
				"search_key" + LocalUserInfo.suserid);
		if (content == null || content.isEmpty()) {
			return;
		}
		String[] sourceStrArray = content.split("#");
		for (int i = 0; i < sourceStrArray.length; i++) {
			SearchItem item = new SearchItem();
			item.setName(sourceStrArray[i]);
			historylist.add(item);
		}
	}

	/**
	 * Page result callback. Only code 1 with a JSON body counts as success; anything else,
	 * including a parse failure in the branch below, stops further load-more.
	 */
	@Override
	public void TaskNotify(int taskType, String result, int code) {

		if (toast != null) {
			toast.cancel();
		}
		// Ends the footer's loading state whatever the outcome of the request.
		listview.stopLoadMore();
		Log.d(TAG, "result:" + result);
		if (code == 1 && result != null && StringUtils.isJson(result)
				&& mMutiplePageDataRequst != null) {
			try {
				BaseJsonMode basejson = JSON.parseObject(result,
						BaseJsonMode.class);
				// Records the page the server says it returned, so getNextPageIndex continues from
				// there.
				mMutiplePageDataRequst.setCurPageIndex(basejson.getPindex());
				List<GoodsItem> goodslist = new ArrayList<GoodsItem>();
				goodslist = JSON.parseArray(basejson.getList(), GoodsItem.class);
				// Goods are passed to ShopCarDataCache.cache2View before the adapter displays
				// them.
				ShopCarDataCache.getInstance().cache2View(goodslist);
				listview.setVisibility(View.VISIBLE);
				adapter.addMoreDate(goodslist,false);
				// Load-more stops on an empty page, or when getPsize() equals getPindex(); for
				// example, after page 3 with getPsize() 3 the footer is disabled.
				if (goodslist.size() == 0) {
					listview.setPullLoadEnable(false);
				} else if (basejson.getPsize() == basejson.getPindex()) {
					listview.setPullLoadEnable(false);
				}
				// Shows the result panel if the adapter now holds items; otherwise it shows the
				// "nothing found" view over the hot/history panel.
				updateView(true,true);
			} catch (Exception e) {
				Log.w(TAG, "goodslist:" + e.toString());
				listview.setPullLoadEnable(false);
				updateView(true,true);
			}
		} else {
			listview.setPullLoadEnable(false);
		}

	}

	@Override
	public void onRefresh(View arg0, boolean boolcalledOnTime) {

	}

	@Override
	public void onLoadMore(View arg0) {
		// The next page reuses the saved keyword with the index that the request object derives
		// from the last page.
		getData(searchcontent_str,
				mMutiplePageDataRequst.getNextPageIndex());

	}

	@Override
	public void OnSelItem(int nFromType, Object item, Object objParam) {
		// Add and reduce are handled alike: the cart count is updated, the list redrawn, the total
		// refreshed, and other screens told through a ShopCarEvent marked FROM_SEARCH.
		if (nFromType == GoodsListViewAdapter.OPRATOR_ADD) {
			GoodsItem Goodsitem = (GoodsItem) item;
			ShopCarDataCache.getInstance().updateBuyNum(Goodsitem);
			adapter.updateListView();
			updateData(true);
			EventBus.getDefault().post(new ShopCarEvent(ShopCarEvent.FROM_SEARCH));
		} else if (nFromType == GoodsListViewAdapter.OPRATOR_REDUCE) {
			GoodsItem Goodsitem = (GoodsItem) item;
			ShopCarDataCache.getInstance().updateBuyNum(Goodsitem);
			adapter.updateListView();
			updateData(true);
			EventBus.getDefault().post(new ShopCarEvent(ShopCarEvent.FROM_SEARCH));
		}

	}

	private void getData(String searchstr, int page) {

		// Checks the field searchcontent_str rather than the searchstr argument, so startSearch
		// must set the field before calling this.
		if (searchcontent_str == null || searchcontent_str.isEmpty()) {
			ToastUtils.showShort(this, getString(R.string.remind_search));
			return;
		}
		if (toast != null) {
			toast.show();
		}
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("key", String.valueOf(searchstr));
		// Pages are fixed at 10 items, with "index" being the page number starting at 1.
		map1.put("size", "10");
		map1.put("index", String.valueOf(page));
		mMutiplePageDataRequst
				.get(UrlUtils.GOODS_SEARCH, map1);

	}

	private void addListeners() {
		bnt_back.setOnClickListener(this);
		iv_search_cancel.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		et_search_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String text = s.toString();
				// The clear icon is visible only while the box holds text.
				if (StringUtils.isEmpty(text)) {
					iv_search_cancel.setVisibility(View.GONE);
				} else {
					iv_search_cancel.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initDatas() {
		// Loads the saved history and hides the whole history section when there is none.
		file2Cache();
		gridViewhistoryAdapter.addData(historylist, true,false);
		final View vHistory = findViewById(R.id.id_search_history);
		if (historylist.size() == 0) {
			vHistory.setVisibility(View.GONE);
		} else {
			vHistory.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.activity_search_bt_back:
			KeyBoardUtils.closeKeybord(et_search_content, this);
			finish();
			break;
		case R.id.activity_search_iv_cancel:
			et_search_content.setText("");
			break;
		case R.id.activity_search_btn_search:
			KeyBoardUtils.closeKeybord(et_search_content, this);
			startSearch(et_search_content.getText().toString().trim());
			break;
		case R.id.id_view_checkout:
			{
				// Order of checks: empty cart, then a total below the minimum, then login; an
				// order is requested only when all three pass, and a logged-out user is sent to
				// login.
				if (ShopCarDataCache.getInstance().getSpend() == 0){
					ToastUtils.ShowToast(R.string.my_shoppingcar_checkout_remind_empty);
				}else if (ShopCarDataCache.getInstance().getSpend()<Constant.MIN_BUY_NUM){
					ToastUtils.ShowToast(R.string.my_shoppingcar_checkout_remind_novalid);
				}else if (LocalUserInfo.isUserInfoValid()){
					getCreateOrder();
				}else {
					StartActivityUtils.startLoginActivity(this);
				}
			}
			break;
		case R.id.id_search_clear:
			// Clearing saves an empty string, which file2Cache treats as no history on the next
			// start.
			historylist.clear();
			gridViewhistoryAdapter.addData(historylist, true,false);
			cache2File();
			final View vHistory = findViewById(R.id.id_search_history);
			if (historylist.size() == 0) {
				vHistory.setVisibility(View.GONE);
			} else {
				vHistory.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/** 
	 * 创建订单 
	 */  
	private void getCreateOrder(){
		// Sends the cart's product ids, source "1", and a sign computed by getAllPidsMD5 from the
		// same id string. An errcode of 0 opens checkout with the returned data; any other errcode
		// shows the server message, and a non-JSON body or a network failure shows a generic
		// error.
		Map<String, String> map1 = new HashMap<String,String>();
		String sAllPids= String.valueOf(ShopCarDataCache.getInstance().getAllPids());
		map1.put("pids",sAllPids);
		map1.put("source","1");
		map1.put("sign",String.valueOf(ShopCarDataCache.getInstance().getAllPidsMD5(sAllPids)));
		RestClient.getInstance().get(UrlUtils.ORDER_TO_SHOPPINGCAR,map1,new TextHttpResponseHandler(){

		@Override
		public void onFailure(int i, Header[] headers,String s, Throwable throwable) {
			ToastUtils.ShowToast(R.string.create_order_err);
		}
	
		@Override
		public void onSuccess(int i, Header[] headers,String s) {
			if (s != null && StringUtils.isJson(s)) {
				BaseJsonMode basejson = JSON.parseObject(s, BaseJsonMode.class);
				Log.d(TAG,"basejson:"+basejson.toString());

				if (basejson.getErrcode() != 0){
					ToastUtils.ShowToast(basejson.getMessage());
				}else{
					StartActivityUtils.startCheckOutActivity(SearchActivity.this,basejson.getData());
				}
			}else{
					ToastUtils.ShowToast(R.string.create_order_err);
				}
		}});
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity as the notify target set in initViews.
        if (mMutiplePageDataRequst != null){
            mMutiplePageDataRequst.setmIRestDataReqNotify(null);
        }
    }

	/**
	 * Builds a centered toast, shifted by a y-offset of -200, with the "loading goods" text; the
	 * show and cancel calls in getData and TaskNotify then use it.
	 */
	protected void customToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_progress,(ViewGroup) findViewById(R.id.llToast));
		TextView tv = (TextView) layout.findViewById(R.id.id_loading_tv_remind);
		tv.setText(R.string.loading_goods_text);
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, -200);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
	}

	/**
	 * A tap looks the keyword up by the item id after a bounds check, puts it in the search box
	 * with the cursor at its end, and runs the search.
	 */
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String sKeyword = "";
			if (parent.getId() == R.id.id_search_history_gridview){
			 	if ((gridViewhistoryAdapter != null) 
						&&(id >= 0) && (id < gridViewhistoryAdapter.getCount())){
					
					sKeyword=gridViewhistoryAdapter.getItem((int)id).getName();
					et_search_content.setText(sKeyword);
					et_search_content.setSelection(sKeyword.length());
					startSearch(sKeyword);
				}
			}else if (parent.getId() == R.id.id_search_hot_gridview){
				if ((gridViewHotkeyAdapter != null) 
						&&(id >= 0) && (id < gridViewHotkeyAdapter.getCount())){
					sKeyword=gridViewHotkeyAdapter.getItem((int)id).getName();
					et_search_content.setText(sKeyword);
					et_search_content.setSelection(sKeyword.length());
					startSearch(sKeyword);
				}
			}
		}		
		
	};

}
