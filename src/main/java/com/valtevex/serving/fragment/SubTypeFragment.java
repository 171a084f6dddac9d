/*
 * Shows the goods of one main category in an XListView. Each time the fragment's user-visible hint
 * becomes true, getData(1) sends a paged GET through a lazily created MutiplePageDataRequst, with
 * this fragment registered as its listener. The answer comes back in TaskNotify, which stops the
 * list indicators, parses the "list" field into GoodsItem objects and appends them to the adapter.
 * Tapping the empty-state view posts MainTabSelEvent(0) on the EventBus, and onDestroy detaches
 * the listener from the request object.
 */
package com.valtevex.serving.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.BaseListViewAdapter;
import com.valtevex.serving.adapter.GoodsListViewAdapter;
import com.valtevex.serving.event.MainTabSelEvent;
import com.valtevex.serving.interfaces.IRestDataReqNotify;
import com.valtevex.serving.logic.MutiplePageDataRequst;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.ui.XListView;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.UrlUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class SubTypeFragment extends BaseFragment implements XListView.IXListViewListener,
		BaseListViewAdapter.OnSelItemListener, IRestDataReqNotify {
	private XListView mListView;
	private GoodsListViewAdapter mGoodsListViewAdapter;
	private View vNothing;
	protected int mainTypeId;
	protected String mainTypeName;

	/**
	 * Created on the first getData call and reused after that; onDestroy clears its listener.
	 */
	protected MutiplePageDataRequst mMutiplePageDataRequst;

	public SubTypeFragment(int mainTypeId, String mainTypeName) {
		super();
		this.mainTypeId = mainTypeId;
		this.mainTypeName = mainTypeName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subtype, null);
		mRoot = view;
		initView();

		return view;
	}

	/**
	 * Builds the query cid, size and index, for example cid=5, size=10, index=1 for mainTypeId 5
	 * and page 1. The result arrives later, asynchronously, in TaskNotify.
	 */
	private void getData(int page) {
		if (mMutiplePageDataRequst == null) {
			mMutiplePageDataRequst = new MutiplePageDataRequst();
			mMutiplePageDataRequst.setmIRestDataReqNotify(this);
		}
		Log.d(TAG, "正在请求的页码为：" + page);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", mainTypeId + "");
		map.put("size", "10");
		map.put("index", page + "");
		mMutiplePageDataRequst.get(UrlUtils.GOODS_TYPE_LIST, map);
	}

	@Override
	public void onRefresh(View fromView, boolean isUpdateTime) {
	}

	@Override
	public void onLoadMore(View fromView) {
	}

	@Override
	public void OnSelItem(int nFromType, Object item, Object objParam) {
	}

	@Override
	protected void initView() {
		super.initView();
		vNothing = mRoot.findViewById(R.id.id_view_nothing);
		mListView = (XListView) mRoot.findViewById(R.id.main_listview);
		vNothing.setOnClickListener(this);

		mGoodsListViewAdapter = new GoodsListViewAdapter(getActivity());

		// Both pull gestures are switched off, so data loads only through setUserVisibleHint.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mGoodsListViewAdapter.setmListView(mListView);
		mGoodsListViewAdapter.setmOnSelItemListener(this);
		mListView.setAdapter(mGoodsListViewAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.id_view_nothing) {
			EventBus.getDefault().post(new MainTabSelEvent(0));
		}
	}

	@Override
	public void TaskNotify(int taskType, String result, int code) {
		// The indicators are stopped before any checks, so they also stop on failure or on an
		// unparsable body.
		mListView.setRefreshTime("" + DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Log.d(TAG, "result:" + result);
		// Only code 1 leads to parsing; any other code just stops the indicators.
		if (code == 1) {
			if (result != null && StringUtils.isJson(result)) {
				if (mMutiplePageDataRequst != null) {
					try {
						BaseJsonMode basejson = JSON.parseObject(result, BaseJsonMode.class);
						// The body's list field is itself a JSON array string, so it is parsed a
						// second time into GoodsItem objects.
						List<GoodsItem> goodslist = JSON.parseArray(basejson.getList(), GoodsItem.class);
						Log.d(TAG, "goodslist:" + goodslist.toString());
						mGoodsListViewAdapter.addMoreDate(goodslist, false);
					} catch (Exception e) {
						Log.w(TAG, "goodslist:" + e.toString());
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMutiplePageDataRequst != null) {
			// The request object checks for a null listener, so a response that arrives after
			// destroy no longer reaches this fragment.
			mMutiplePageDataRequst.setmIRestDataReqNotify(null);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			getData(1);
		}
	}
}
