/*
 * Shows the goods of one main type, with its sub-types in a side list and a paged goods list
 * beside it. A click on a sub-type goes to selTypeItem, which marks the row and calls updateData.
 * updateData serves page 1 from CategoriesDataCache when it has items, and otherwise getData sends
 * a request through mMutiplePageDataRequst. The reply arrives in TaskNotify, which caches page 1,
 * ignores replies for a cid other than curcID, and replaces or appends the list. The flags
 * isNeedAutoScrollPage and isNeedScrollToTop let a load-more that returns nothing move on to the
 * next sub-type and scroll to its top. Cart counts come from ShopCarDataCache and are applied
 * again on ShopCarEvent and LogoutEvent.
 */
package com.valtevex.serving.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.BaseListViewAdapter;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.GoodsListViewAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.event.LogoutEvent;
import com.valtevex.serving.event.MainTabSelEvent;
import com.valtevex.serving.event.ShopCarEvent;
import com.valtevex.serving.interfaces.IRestDataReqNotify;
import com.valtevex.serving.logic.CategoriesDataCache;
import com.valtevex.serving.logic.MutiplePageDataRequst;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.GoodsTypeItem;
import com.valtevex.serving.statistical.StatisticalWrapper;
import com.valtevex.serving.ui.XListView;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.UrlUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

@SuppressLint("InflateParams")
public class SubDetailListFragment extends BaseFragment implements
   XListView.IXListViewListener, BaseListViewAdapter.OnSelItemListener, IRestDataReqNotify {

	/**
	 * vloading is the loading indicator and vNothing the empty view; only updateView switches
	 * them, and a click on vNothing asks for main tab 0.
	 */
	private View vloading, vNothing;

	private XListView mListView;
	private XListView mSubTypeListView;
	private CommonAdapter<GoodsTypeItem> subTypeAdapter;
	private GoodsListViewAdapter mGoodsListViewAdapter;
	private WheelView mWheelView;
	/**
	 * One request object serves every page request of this fragment; its replies come back through
	 * TaskNotify.
	 */
	protected MutiplePageDataRequst mMutiplePageDataRequst;
	protected int mainTypeId;
	protected String subTypesJson;
	/**
	 * Row positions of the side list are indexes into this list, and each item's selected flag
	 * drives the row highlight.
	 */
	private List<GoodsTypeItem> goodsTypelist;
	// 当前选中的类型ID
	private int curcID = -1;
	/**
	 * Index into goodsTypelist of the highlighted sub-type; it starts at 0 to match the item the
	 * constructor pre-selects.
	 */
	private long curTypeIndex = 0;
	
	private AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The listener is set only on the sub-type list, and this check also rejects clicks
			// from any other list.
			if (arg0.getId() != R.id.subtype_listview) {
				return;
			}
			
			// arg3, the row id passed by the list, is used directly as the index into
			// goodsTypelist, so ids outside the list are ignored.
			if (arg3 < 0 || arg3 >= goodsTypelist.size()) {
				return;
			}
			// A click on the row already selected does nothing. Both flags are cleared so that a
			// manual choice neither jumps to the next type on an empty reply nor forces a scroll
			// to the top.
			if (curTypeIndex != arg3) {
				curTypeIndex = arg3;
				isNeedAutoScrollPage = false;
				isNeedScrollToTop = false;
				// 统计子类型点击
			    StatisticalWrapper
				.getInstance()
				.statisticalCommonEvent(
						getActivity(),
						"second_type_click",
						goodsTypelist.get((int) curTypeIndex).getName());
				selTypeItem();
			}
		}
	};
	/**
	 * Set by onLoadMore: if the next page then comes back empty, TaskNotify moves to the next
	 * sub-type. isNeedScrollToTop is set on such a move so that the new type's first page is shown
	 * from the top.
	 */
	private boolean isNeedAutoScrollPage = false;
	private boolean isNeedScrollToTop = false;
	
	/**
	 * The constructor parses the sub-type list from subTypesJson as a JSON array, so subTypesJson
	 * must hold that array text and not a display name. The first item is pre-marked selected so
	 * the sub-type list opens with row 0 highlighted.
	 */
	public SubDetailListFragment(int mainTypeId, String subTypesJson) {
		this.mainTypeId = mainTypeId;
		this.subTypesJson = subTypesJson;
		if (goodsTypelist == null) {
			// A null or empty subTypesJson parses to null, which leaves the page with no sub-types.
			goodsTypelist = JSON.parseArray(subTypesJson, GoodsTypeItem.class);
			if (goodsTypelist == null) {
				goodsTypelist = new ArrayList<GoodsTypeItem>();
			}
			if (goodsTypelist.size() > 0) {
				goodsTypelist.get(0).setSelected(true);
			}
		}
	    if (mMutiplePageDataRequst == null) {
	    	mMutiplePageDataRequst = new MutiplePageDataRequst();
			mMutiplePageDataRequst.setmIRestDataReqNotify(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent and returned to the framework, which attaches
		// it.
		View view = inflater.inflate(R.layout.fragment_subtype, null);
		mRoot = view;

		// 初始化控件
		initView();
		// Builds the loading toast before any request can start.
		customToast();
		// curcID stays -1 until updateData runs, so this loads the first sub-type on the
		// first view creation. A page with no sub-types skips this call, since otherwise
		// get(0) throws.
		if (curcID == -1 && goodsTypelist.size() > 0) {
			updateData(goodsTypelist.get(0).getId(), 1, false, true);
		} else if (curcID != -1) {
			// A view built again (a pager's page) has a new, empty adapter: the type shown is
			// loaded again.
			updateData(curcID, 1, false, true);
		}
		// A view built again for the same fragment (a pager's page) finds it registered already.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// 注册本fragment的网络请求
		if (mMutiplePageDataRequst == null) {
			mMutiplePageDataRequst = new MutiplePageDataRequst();
			mMutiplePageDataRequst.setmIRestDataReqNotify(this);
		}
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 注意在Nest Fragment 中，当用户点击tab切换的时候，这个方法会被触发
		if (isVisibleToUser && mRoot != null) {
			if (goodsTypelist.size() > 0 && curcID == -1) {
				// The loading indicator is shown first, so the empty view does not flash while the
				// first page is fetched.
				updateView(true);
			    if (mRoot != null) {
			    	updateData(goodsTypelist.get(0).getId(), 1, false, true);
				}
			} else {
				updateView(false);
			}
		}
	}
	
	// 对控件进行处理
	@Override
	protected void initView() {
		// The goods list gets pull-to-refresh and load-more. The sub-type list is built only when
		// there is at least one sub-type, so subTypeAdapter can stay null, and the event handlers
		// check for that.
		super.initView();
		// 分类
		mWheelView = (WheelView) mRoot.findViewById(R.id.id_subtype_wheelview);
		mWheelView.setVisibility(View.GONE);
		mSubTypeListView = (XListView) mRoot.findViewById(R.id.subtype_listview);
		mSubTypeListView.setVisibility(View.VISIBLE);
		vloading = mRoot.findViewById(R.id.id_loading_view);
		vNothing = mRoot.findViewById(R.id.id_view_nothing);
		mListView = (XListView) mRoot.findViewById(R.id.main_listview);
		vNothing.setOnClickListener(this);
		mGoodsListViewAdapter = new GoodsListViewAdapter(getActivity());
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		mGoodsListViewAdapter.setmListView(mListView);
		mGoodsListViewAdapter.setmOnSelItemListener(this);
		mListView.setAdapter(mGoodsListViewAdapter);
		// 分类
		if ( subTypesJson==null || subTypesJson.isEmpty() || goodsTypelist.size()<=0) {
			return;
		}
		// Each row shows the sub-type name, a grey background when it is selected, and a badge
		// with the cart count for that cid, capped as text: 5 shows "5" and 120 shows "99+". A
		// count of 0 hides the badge.
		subTypeAdapter = new CommonAdapter<GoodsTypeItem>(getActivity(), R.layout.item_subtype_list_layout) {
			
			@Override
			public void convert(ViewHolder helper, GoodsTypeItem item, int position) {
				if (item != null) {
					helper.setText(R.id.subtype_name, item.getName());
					if (item.isSelected()) {
						helper.setBackgroundColor(R.id.subtype_name, getActivity().getResources().getColor(R.color.color70999999));
					} else {
						helper.setBackgroundColor(R.id.subtype_name, getActivity().getResources().getColor(R.color.transparent));
					}
					int num = ShopCarDataCache.getInstance().getNumByCID(item.getId());
					if (num > 0) {
						helper.setText(R.id.id_shoppingcar_num_tab_tip,num>99?"99+":""+num);
						helper.getView(R.id.id_shoppingcar_num_tab_tip).setVisibility(View.VISIBLE);
					} else {
						helper.getView(R.id.id_shoppingcar_num_tab_tip).setVisibility(View.GONE);
					}
					
				}
			}
		};
		mSubTypeListView.setPullLoadEnable(false);
		mSubTypeListView.setPullRefreshEnable(false);
		mSubTypeListView.setAdapter(subTypeAdapter);
		mSubTypeListView.setOnItemClickListener(onListItemClickListener);
		subTypeAdapter.addData(goodsTypelist, true, true);
	}
	
	/**
	 * 选择类型变化的处理函数
	 */
	private void selTypeItem() {
		// The loading indicator is shown before the request. The loop then leaves exactly one item
		// selected, the one at curTypeIndex.
		updateView(true);
		for (int i = 0; i < goodsTypelist.size(); i++) {
			if (i == curTypeIndex) {
				goodsTypelist.get(i).setSelected(true);
			} else {
				goodsTypelist.get(i).setSelected(false);
			}
		}
		subTypeAdapter.notifyDataSetChanged();
		
		int curReqId = goodsTypelist.get((int) curTypeIndex).getId();
		// A new request is made only when the cid changes or the goods list is empty, so selecting
		// the same cid again after an empty result still reloads it.
		if (curcID != curReqId
				|| mGoodsListViewAdapter.getCount() == 0) {
			Log.d(TAG, "改变子类型："+goodsTypelist.get((int) curTypeIndex).getName());
			// Resets the page counter so that paging for the new type starts over.
			mMutiplePageDataRequst.setCurPageIndex(0);
			updateData(curReqId, 1, false, true);
			// 刚切换的时候一定要进行同步
		}
	}
	
	/**
	 * 刷新指定类型的列表数据
	 * @param cID
	 */
	private void updateData(int cID, int page, boolean force, boolean needremoveFirst) {
		// curcID is set before any request, so TaskNotify accepts the reply for this cid and drops
		// older ones. When needremoveFirst is set, addMoreDate(null, true) empties the list first.
		if (mGoodsListViewAdapter != null) {
			curcID = cID;
			if (needremoveFirst) {
				mGoodsListViewAdapter.addMoreDate(null, true);
			}
			if (!force && page == 1) {
				// 非强制刷新的第一页先取缓存
				List<GoodsItem> goodslist = 
						CategoriesDataCache.getInstance().getListBycId(cID);
				if ( goodslist != null && goodslist.size()>0) {
					Log.d(TAG, "cache:"+goodslist.toString());
					// 更新当前已经请求的页码
					mMutiplePageDataRequst.setCurPageIndex(1);
					ShopCarDataCache.getInstance().cache2View(goodslist);
					mGoodsListViewAdapter.addMoreDate(goodslist,
							needremoveFirst);
					updateView(false);
					// 选中第一条目
					mListView.requestFocus();
					mListView.setItemChecked(0, true);
					mListView.setSelection(0);
					mListView.smoothScrollToPosition(0);
					return ;
				}
			}
			
			getData(cID, page);
		}
	}
	// 获取具体产品数据
	private void getData(int cID, int page) {
		// Builds the query from cid, a fixed page size of 10 and the page index: for example cid
		// 12, page 3 gives cid=12, size=10, index=3.
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", cID + "");
		map.put("size", "10");
		map.put("index", page + "");
		mMutiplePageDataRequst.get(UrlUtils.GOODS_TYPE_LIST, map);
	}

	/**
	 * Both pull states are stopped on every reply, failed or not. Only code 1 with a JSON body is
	 * parsed; anything else falls through to updateView(false).
	 */
	@Override
	public void TaskNotify(int taskType, String result, int code) {
		// 停止刷新
		mListView.setRefreshTime(""
				+ DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		BaseJsonMode basejson = null;
		List<GoodsItem> goodslist = null;
		if (code == 1 && result != null && StringUtils.isJson(result)) {
			// 返回数据正常
			if (mMutiplePageDataRequst != null) {
				try {
					basejson = JSON.parseObject(result, BaseJsonMode.class);
					// The first page's raw list is cached for its cid even when that cid is no
					// longer shown, so a later switch to that type can be served from the cache.
					if (basejson.getPindex()==1) {
						// 第一页数据写入缓存
						CategoriesDataCache.getInstance().updateTypeList(
								basejson.getCid(), 
								basejson.getList());
					}
					// A reply for a sub-type that is no longer shown only fills the cache.
					if (basejson.getCid() != curcID) {
						return;
					}
					// 更新当前已经请求的页码
					mMutiplePageDataRequst.setCurPageIndex(basejson.getPindex());
					goodslist = JSON.parseArray(basejson.getList(), GoodsItem.class);
					// An empty page after a load-more moves to the next sub-type, wrapping around:
					// with 4 sub-types, index 3 goes to 0 and index 1 goes to 2. selTypeItem then
					// requests that type.
					if (isNeedAutoScrollPage
							&& (goodslist == null || goodslist.size()==0) ) {
						isNeedAutoScrollPage = false;
						if (curTypeIndex >= (goodsTypelist.size()-1)) {
							curTypeIndex = 0;
						} else {
							curTypeIndex += 1;
						}
						// 更新当前的统计
					    StatisticalWrapper
						.getInstance()
						.statisticalCommonEvent(
								getActivity(),
								"second_type_sel",
								goodsTypelist.get((int) curTypeIndex).getName());
						isNeedScrollToTop = true;
						selTypeItem();
						updateView(false);
						return ;
					}
					
					ShopCarDataCache.getInstance().cache2View(goodslist);
					// Page 1 replaces the list, as a pull to refresh asks for it on top of what is
					// shown; later pages are appended.
					mGoodsListViewAdapter.addMoreDate(goodslist, basejson.getPindex() == 1);
					if (isNeedScrollToTop) {
						// 选中第一条目
						mListView.requestFocus();
						mListView.setItemChecked(0, true);
						mListView.setSelection(0);
						mListView.smoothScrollToPosition(0);
						isNeedScrollToTop = false;
					}
				} catch (Exception e) {
					// Parse errors are only logged, and the view is still updated below.
					Log.w(TAG, "goodslist:" + e.toString());
				}
			}
		} 
		
		updateView(false);
	}
	
	/**
	 * 隐藏还是显示UI控件
	 * @param showLoding
	 */
	private void updateView(boolean showLoding) {
		// With items present, the list is hidden only while loading. With no items, the list stays
		// hidden and the empty view appears once loading ends.
		vloading.setVisibility(showLoding ? View.VISIBLE : View.GONE);
		if (mGoodsListViewAdapter != null && mGoodsListViewAdapter.getCount() != 0) {
			vNothing.setVisibility(View.GONE);
			mListView.setVisibility(showLoding ? View.GONE : View.VISIBLE);
		} else {
			mListView.setVisibility(View.GONE);
			vNothing.setVisibility(showLoding ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMutiplePageDataRequst !=null) {
			// Detaching the callback keeps a late reply from reaching the destroyed fragment's
			// views.
			mMutiplePageDataRequst.setmIRestDataReqNotify(null);
		}
		EventBus.getDefault().unregister(this);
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

    // This method will be called when a ShopCarEvent is posted
    public void onEvent(ShopCarEvent ev){
    	// Events from other screens re-apply cart counts to the goods shown. FROM_HOME events,
    	// which this fragment's own OnSelItem posts, are skipped because the list is already
    	// updated. The sub-type badges are refreshed for every event.
    	if (mGoodsListViewAdapter != null && ev != null
    			&&  ev.getFromType() != ShopCarEvent.FROM_HOME){
    		List<GoodsItem> goodslist = mGoodsListViewAdapter.getAllGoodsItemList();
        	// 缓存部分数据中的购买数据到本地
			ShopCarDataCache.getInstance().cache2View(goodslist);
			// 更新列表
			mGoodsListViewAdapter.updateListView();
    	}
    	if (subTypeAdapter != null) {
    		subTypeAdapter.notifyDataSetChanged();
    	}
    }
    
    /**
     * After logout, the cart counts are applied again to the goods shown and the badges are
     * redrawn, whatever the event's source.
     */
    public void onEvent(LogoutEvent ev){
    	if (mGoodsListViewAdapter != null){
    		List<GoodsItem> goodslist = mGoodsListViewAdapter.getAllGoodsItemList();
        	// 缓存部分数据中的购买数据到本地
			ShopCarDataCache.getInstance().cache2View(goodslist);
			// 更新列表
			mGoodsListViewAdapter.updateListView();
    	}
    	if (subTypeAdapter != null) {
    		subTypeAdapter.notifyDataSetChanged();
    	}
    }
    
	/**
	 * Type 1 is an increase and type 2 a decrease. Both store the item's buy count and then
	 * broadcast a FROM_HOME ShopCarEvent, which this fragment's own onEvent skips.
	 */
	@Override
	public void OnSelItem(int nFromType, Object item, Object objParam) {
		// 注意在这儿处理了产品购买的事宜
		if (nFromType == GoodsListViewAdapter.OPRATOR_ADD) {
			// 增加
			GoodsItem Goodsitem = (GoodsItem) item;
			// 缓存更新购买数据到本地
			ShopCarDataCache.getInstance().updateBuyNum(Goodsitem);
			// 更新列表
			mGoodsListViewAdapter.updateListView();
			EventBus.getDefault().post(
					new ShopCarEvent(ShopCarEvent.FROM_HOME));
		} else if (nFromType == GoodsListViewAdapter.OPRATOR_REDUCE) {
			// 减少
			GoodsItem Goodsitem = (GoodsItem) item;
			// 缓存更新购买数据到本地
			ShopCarDataCache.getInstance().updateBuyNum(Goodsitem);
			// 更新列表
			mGoodsListViewAdapter.updateListView();
			EventBus.getDefault().post(
					new ShopCarEvent(ShopCarEvent.FROM_HOME));
		}
	}

	@Override
	public void onRefresh(View fromView, boolean isUpdateTime) {
		// Reloads page 1 of the type shown only when isUpdateTime is false. The reply has pindex
		// 1, so it replaces the list.
		if (!isUpdateTime) {
			getData(curcID, 1);
			isNeedScrollToTop = false;
		}
	}

	@Override
	public void onLoadMore(View fromView) {
		// Arms the move to the next sub-type in case this next page comes back empty.
		isNeedAutoScrollPage = true;
		isNeedScrollToTop = false;
		if (mMutiplePageDataRequst != null) {
			getData(curcID, mMutiplePageDataRequst.getNextPageIndex());
		}
	}
	
	@Override
	protected void customToast() {
		super.customToast();
		// Inflates the custom toast layout with the goods-loading text and stores the centred
		// short toast in the inherited toast field.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_progress,
				(ViewGroup) getActivity().findViewById(R.id.llToast));
		
		TextView tv = (TextView) layout.findViewById(R.id.id_loading_tv_remind);
		tv.setText(R.string.loading_goods_text);
		
		toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
	}
}
