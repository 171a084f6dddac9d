/*
 * Shows the goods of one main type, with its sub-types on a wheel instead of a list. initView
 * fills the wheel and shows sub-type 0 through updateSubTypeDetail. Wheel changes call the same
 * method, but during a scroll gesture only its final position counts. updateSubTypeDetail shows a
 * cached list for the cid or asks getData for page 1. TaskNotify stores the first list received
 * for each cid and replaces or appends the shown goods. Pull-to-refresh and load-more are switched
 * off, so their callbacks are empty.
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
import com.valtevex.serving.adapter.GoodsSubTypeAdapter;
import com.valtevex.serving.event.MainTabSelEvent;
import com.valtevex.serving.interfaces.IRestDataReqNotify;
import com.valtevex.serving.logic.CategoriesDataCache;
import com.valtevex.serving.logic.MutiplePageDataRequst;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.GoodsTypeItem;
import com.valtevex.serving.ui.XListView;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.UrlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

@SuppressLint("InflateParams")
public class SubDetailWheelFragment extends BaseFragment implements
   XListView.IXListViewListener, BaseListViewAdapter.OnSelItemListener, IRestDataReqNotify {

	private XListView mListView;
	private XListView mSubTypeListView;
	private GoodsSubTypeAdapter mGoodsSubTypeAdapter;
	private GoodsListViewAdapter mGoodsListViewAdapter;
	private WheelView mWheelView;
	/**
	 * True between the start and end of a wheel scroll, so the positions passed over while it
	 * turns do not start loads.
	 */
	private boolean scrolling = false;
	private View vNothing;
	protected MutiplePageDataRequst mMutiplePageDataRequst;
	protected int mainTypeId;
	protected String subTypesJson;
	/**
	 * Wheel position n corresponds to goodsTypelist.get(n).
	 */
	private List<GoodsTypeItem> goodsTypelist;
	// 当前选中的类型ID
	private int curcID = -1;
	
	/**
	 * subTypesJson is parsed as the JSON array of sub-types. Unlike the list fragment, no item is
	 * pre-selected here.
	 */
	public SubDetailWheelFragment(int mainTypeId, String subTypesJson) {
		this.mainTypeId = mainTypeId;
		this.subTypesJson = subTypesJson;
		goodsTypelist = JSON.parseArray(subTypesJson, GoodsTypeItem.class);
		// A null or empty subTypesJson parses to null: the page then has no sub-types.
		if (goodsTypelist == null) {
			goodsTypelist = new ArrayList<GoodsTypeItem>();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subtype, null);
		mRoot = view;

		// 初始化控件
		initView();

		return view;
	}
	
	/**
	 * The request object is created here on first use, because the constructor does not create
	 * one, and the callback is wired at the same moment.
	 */
	private void getData(int cID, int page) {
		if (mMutiplePageDataRequst == null) {
			mMutiplePageDataRequst = new MutiplePageDataRequst();
			mMutiplePageDataRequst.setmIRestDataReqNotify(this);
		}
		Log.d(TAG, "正在请求的页码为："+page);
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cID + "");
		map.put("size", "10");
		map.put("index", page + "");
		mMutiplePageDataRequst.get(UrlUtils.GOODS_TYPE_LIST, map);
	}

	/**
	 * Unlike the list fragment, this handler does not change the visibility of the list or the
	 * empty view.
	 */
	@Override
	public void TaskNotify(int taskType, String result, int code) {
		// 停止刷新
		mListView.setRefreshTime(""
				+ DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		
		if (code == 1 && result != null && StringUtils.isJson(result)) {
			// 返回数据正常
			if (mMutiplePageDataRequst != null) {
				try {
					BaseJsonMode basejson = JSON.parseObject(result, BaseJsonMode.class);
					List<GoodsItem> goodslist = null;
					boolean needremoveAll = false;
					// The cache is written only when no list exists yet for the cid, so the first
					// list received for a cid is the one kept.
					if (CategoriesDataCache.getInstance().isTypeListExist(basejson.getCid()) == null) {
						CategoriesDataCache.getInstance().updateTypeList(
								basejson.getCid(), 
								basejson.getList());
					}
					// A response for a different cid replaces the list, while one for the same cid
					// is appended. curcID therefore follows the last response or cached list shown,
					// not the wheel selection.
					if (curcID != basejson.getCid()) {
						needremoveAll = true;
						curcID = basejson.getCid();
					}
					goodslist = JSON.parseArray(basejson.getList(), GoodsItem.class);
					mGoodsListViewAdapter.addMoreDate(goodslist, needremoveAll);
				} catch (Exception e) {
					Log.w(TAG, "goodslist:"+e.toString());
				}
			}
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMutiplePageDataRequst !=null) {
			mMutiplePageDataRequst.setmIRestDataReqNotify(null);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 注意在Nest Fragment 中，当用户点击tab切换的时候，这个方法会被触发
		if (getUserVisibleHint() && goodsTypelist.size() > 0
				&& curcID == -1) {
			int mTmpCurcID = goodsTypelist.get(0).getId();
			getData(mTmpCurcID, 1);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_view_nothing: {
			EventBus.getDefault().post(new MainTabSelEvent(0));			
		}
			break;
		}
	}

	/**
	 * Left empty: item selections are not acted on here, and initView switches off the pull
	 * gestures that would call the two methods below.
	 */
	@Override
	public void OnSelItem(int nFromType, Object item, Object objParam) {
	}

	@Override
	public void onRefresh(View fromView, boolean isUpdateTime) {
	}

	@Override
	public void onLoadMore(View fromView) {
	}
	
	private void updateSubTypeDetail(int nIndex){
		// Wheel positions outside goodsTypelist are ignored, so an empty sub-type list never
		// reaches get().
		if (nIndex < 0 || nIndex >= goodsTypelist.size()) {
			return ;
		}
		if (goodsTypelist.size() > 0) {
			int mTmpCurcID = goodsTypelist.get(nIndex).getId();
			Log.d(TAG, "sel  name:"+goodsTypelist.get(nIndex).getName()
					+",id:"+mTmpCurcID+",curd:i"+curcID);
			// Reselecting the type already shown does nothing. A cached list, even an empty one,
			// is shown without a request and becomes the type shown.
			if (mTmpCurcID != curcID) {
				// 此时需要弄指定ID的产品
				if (mMutiplePageDataRequst != null) {
					// 重新计算页码
					mMutiplePageDataRequst.resetCurPageIndex();
				}
				
				List<GoodsItem> goodslist = CategoriesDataCache.getInstance().getListBycId(mTmpCurcID);
				if ( goodslist != null ) {
					mGoodsListViewAdapter.addMoreDate(goodslist, true);
					curcID = mTmpCurcID;
					Log.d(TAG, "缓存存在");
				} else {
					getData(mTmpCurcID, 1);
				}
			}
		}
	}

	// 对控件进行处理
	@Override
	protected void initView() {
		super.initView();
		// 分类
		mWheelView = (WheelView) mRoot.findViewById(R.id.id_subtype_wheelview);
		mWheelView.setVisibility(View.VISIBLE);
		mSubTypeListView = (XListView) mRoot.findViewById(R.id.subtype_listview);
		mSubTypeListView.setVisibility(View.GONE);
		vNothing = mRoot.findViewById(R.id.id_view_nothing);
		mListView = (XListView) mRoot.findViewById(R.id.main_listview);
		vNothing.setOnClickListener(this);
		mGoodsListViewAdapter = new GoodsListViewAdapter(getActivity());
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mGoodsListViewAdapter.setmListView(mListView);
		mGoodsListViewAdapter.setmOnSelItemListener(this);
		mListView.setAdapter(mGoodsListViewAdapter);
		// 分类
		if ( subTypesJson==null || subTypesJson.isEmpty() ) {
			return;
		}
		String[] subName = new String[goodsTypelist.size()];
		for (int i = 0; i < goodsTypelist.size(); i++) {
			subName[i] = goodsTypelist.get(i).getName();
		}
		
		mGoodsSubTypeAdapter = new GoodsSubTypeAdapter(getActivity());
		mGoodsSubTypeAdapter.setList(goodsTypelist);
		// Up to 10 sub-type names are visible on the wheel at once.
		mWheelView.setVisibleItems(10);
		mWheelView.setViewAdapter(mGoodsSubTypeAdapter);
		// The listeners are added after this call, so the first sub-type is loaded by the direct
		// call that follows.
		mWheelView.setCurrentItem(0);
		updateSubTypeDetail(0);
		
		mWheelView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes that arrive during a scroll are skipped; onScrollingFinished applies the
				// final position instead.
				if (!scrolling) {
					updateSubTypeDetail(newValue);
				}
			}
		});
		
		mWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// The position where the wheel comes to rest is the one loaded.
				updateSubTypeDetail(mWheelView.getCurrentItem());
			}
		});
	}
}
