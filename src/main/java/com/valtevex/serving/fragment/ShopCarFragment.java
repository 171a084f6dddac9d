/*
 * Shows the cart held by ShopCarDataCache as a swipe-to-delete list, with a spend total and a
 * checkout button, and asks the server to create an order before opening checkout. onCreateView
 * builds the widgets in initView, then updateData copies the cache's total and goods into them and
 * switches between the list and an empty view. Each edit from the list's add or reduce buttons, or
 * from a swipe delete, is written to the cache first. The widgets are then refreshed, and a
 * ShopCarEvent tagged FROM_SHOPCAR is posted so other subscribers can sync. ShopCarEvents from
 * anywhere else cause a full reload here.
 */
package com.valtevex.serving.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.BaseListViewAdapter;
import com.valtevex.serving.adapter.GoodsListViewAdapter;
import com.valtevex.serving.event.LogoutEvent;
import com.valtevex.serving.event.MainTabSelEvent;
import com.valtevex.serving.event.ShopCarEvent;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.Constant;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.UrlUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Silences the lint warning for inflating with a null parent, which onCreateView does.
 */
@SuppressLint("InflateParams")
public class ShopCarFragment extends BaseFragment  implements BaseListViewAdapter.OnSelItemListener{
    /**
     * These view fields stay null until initView runs, which is why updateData checks each one
     * before use.
     */
    private TextView           tvSpend;
    
    /**
     * vGoCheckOut takes the checkout clicks; vCheckOut is hidden together with the list whenever
     * the cart count is zero.
     */
    private View               vGoCheckOut;
    private View               vCheckOut;
    private View               vNothing;

    private PullToRefreshSwipeMenuListView mPullToRefreshSwipeMenuListView;
    private SwipeMenuListView  mListView;
    private GoodsListViewAdapter mGoodsListViewAdapter;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_shoppingcar, null);
        initView();

        // false asks for the full refresh: total label, adapter contents and empty-state
        // visibility.
        updateData(false);
        // A view built again for the same fragment (a pager's page) finds it registered already.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return mRoot;
    }

    /**
     * With onlyspend true, only the total label is rewritten; false also reloads the adapter and
     * picks the visible views. If MIN_BUY_NUM were 20, a total of 15 would get the minimum-price
     * note appended and a total of 25 would not.
     */
    private void updateData(boolean onlyspend){
        if(tvSpend!=null){
            double totalSpend = ShopCarDataCache.getInstance().getSpend();
            if(totalSpend < Constant.MIN_BUY_NUM){
                tvSpend .setText("合计: ￥" + ShopCarDataCache.getFormatString(totalSpend)+" (起送价"+Constant.MIN_BUY_NUM+"元)");
            }else{
                tvSpend .setText("合计: ￥" + ShopCarDataCache.getFormatString(totalSpend));
            }
        }
        if(!onlyspend){
            if(mGoodsListViewAdapter!=null){
                // Refills the adapter from the cache's goods list, so the list always mirrors the
                // cache rather than the adapter's own edits.
                mGoodsListViewAdapter.addMoreDate(ShopCarDataCache.getInstance().getGoodslist(),true);
            }
            // The empty state depends on the cart count, not the spend, so a cart whose goods
            // total zero still shows the list.
            if(ShopCarDataCache.getInstance().getShopCarNum()==0){
                if(vCheckOut!=null){
                    vCheckOut.setVisibility(View.GONE);
                }
                if(mListView!=null){
                    mListView.setVisibility(View.GONE);
                }
                if(vNothing!=null){
                    vNothing.setVisibility(View.VISIBLE);
                }
            }else{
                if(vNothing!=null){
                    vNothing.setVisibility(View.GONE);
                }
                if(vCheckOut!=null){
                    vCheckOut.setVisibility(View.VISIBLE);
                }
                if(mListView!=null){
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * Registration happens only after initView has created the adapter, so it exists when this
     * handler runs; clearing it and then reloading from the cache shows the empty view.
     */
    public void onEvent(LogoutEvent ev) {//退出完成
        mGoodsListViewAdapter.ClearAll();
        updateData(false);
    }
    
    /**
     * Events from FROM_SHOPCAR are the ones this fragment posts after its own edits. It has already
     * refreshed the total and the list for those, so a full reload is skipped.
     */
    public void onEvent(ShopCarEvent ev) {
        if(ev==null){
            return;
        }
        if(ev.getFromType()==ShopCarEvent.FROM_SHOPCAR){
            return;
        }
        updateData(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the isRegistered check in onCreateView, so the subscription lasts from the
        // first view creation until the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The empty view asks, over the event bus, for the main tab at index 0 to be selected.
        if(v.getId()==R.id.id_view_nothing){
            EventBus.getDefault().post(new MainTabSelEvent(0));
        }else if(v.getId()==R.id.id_view_checkout){//去结算
            // The checks run in order. A zero total gets the empty-cart toast, and a total below
            // MIN_BUY_NUM gets the minimum-price toast. Only then is login checked, so the order
            // request is sent only for a valid user whose total has reached the minimum.
            if(ShopCarDataCache.getInstance().getSpend()==0){
                ToastUtils.ShowToast(R.string.my_shoppingcar_checkout_remind_empty);
            }else if(ShopCarDataCache.getInstance().getSpend() < Constant.MIN_BUY_NUM){
                ToastUtils.ShowToast(R.string.my_shoppingcar_checkout_remind_novalid);
            }else{
                if(LocalUserInfo.isUserInfoValid()){
                    getCreateOrder();
                }else{
                    StartActivityUtils.startLoginActivity(getActivity());
                }
            }
        }
    }
    
    
    /**
     * Sends a GET with the cart's product ids, source "1" and a sign computed from that same id
     * string. The sign and the pids parameter must come from the identical string. The +"" turns
     * each value into a string, so a null result becomes "null".
     */
    private void getCreateOrder(){
        Map<String, String> params = new HashMap<String, String>();
        String sAllPids = ShopCarDataCache.getInstance().getAllPids()+"";
        params.put("pids", sAllPids);
        params.put("source", "1");
        params.put("sign",ShopCarDataCache.getInstance().getAllPidsMD5(sAllPids)+"");
        RestClient.getInstance().get(UrlUtils.ORDER_TO_SHOPPINGCAR, params,new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseBody, Throwable error) {
                ToastUtils.ShowToast(R.string.create_order_err);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseBody) {
                // A missing or non-JSON body is reported with the same toast as a network failure.
                if(responseBody == null || !StringUtils.isJson(responseBody)){
                    ToastUtils.ShowToast(R.string.create_order_err);
                    return;
                }
                BaseJsonMode basejson = JSON.parseObject(responseBody, BaseJsonMode.class);
                Log.d(TAG, "basejson:"+basejson.toString());
                // A nonzero errcode shows the server's own message; only errcode 0 passes the
                // response data to the checkout screen.
                if(basejson.getErrcode()!=0){
                    ToastUtils.ShowToast(basejson.getMessage());
                    return;
                }
                StartActivityUtils.startCheckOutActivity(getActivity(), basejson.getData());
            }
        });
    }

    @Override
    public void OnSelItem(int nFromType, Object item, Object objParam) {
        if(nFromType==GoodsListViewAdapter.OPRATOR_ADD){
            GoodsItem Goodsitem = (GoodsItem) item;
            ShopCarDataCache.getInstance().updateBuyNum(Goodsitem);
            mGoodsListViewAdapter.updateData();
            updateData(true);
            // The event is posted after the local refresh; this fragment's own handler discards
            // FROM_SHOPCAR, so no second reload follows.
            EventBus.getDefault().post(new ShopCarEvent(ShopCarEvent.FROM_SHOPCAR));
        }else if(nFromType==GoodsListViewAdapter.OPRATOR_REDUCE){
            GoodsItem Goodsitem = (GoodsItem) item;
            ShopCarDataCache.getInstance().updateBuyNum(Goodsitem);
            mGoodsListViewAdapter.updateData();
            updateData(false);
            EventBus.getDefault().post(new ShopCarEvent(ShopCarEvent.FROM_SHOPCAR));
        }
    }
    
    
    @Override
    protected void initView() {
        super.initView();

        tvSpend         = (TextView)mRoot.findViewById(R.id.id_view_spend);
        
        vNothing        = mRoot.findViewById(R.id.id_view_nothing);
        
        vGoCheckOut     = mRoot.findViewById(R.id.id_view_checkout);
        vGoCheckOut.setOnClickListener(this);

        vCheckOut       = mRoot.findViewById(R.id.id_ll_checkout);

        // listview
        mPullToRefreshSwipeMenuListView = (PullToRefreshSwipeMenuListView) mRoot
                    .findViewById(R.id.main_listview);
        mListView = mPullToRefreshSwipeMenuListView.getRefreshableView();
        // Pulling is disabled; the wrapper is used only for the swipe-menu list it holds.
        mPullToRefreshSwipeMenuListView.setMode(PullToRefreshBase.Mode.DISABLED);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The menu holds a single item, so it sits at index 0, which is the index the
                // click listener below maps to the delete prompt.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getContext() );
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3B, 0x30)));
                // Width is given in dp and converted, so the button keeps the same physical size
                // across screen densities.
                openItem.setWidth(dp2px(80));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        mListView.setMenuCreator(creator);
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position is the row that was swiped, and popTip uses it as an index into the
                // adapter's goods list.
                Log.d(TAG, "position:"+position+", index:"+index);
                switch (index) {
                case 0:
                    popTip(position);
                    return true;
                }
                return false;
            }
        });
        vNothing.setOnClickListener(this);

        mGoodsListViewAdapter = new GoodsListViewAdapter(getActivity());
        mGoodsListViewAdapter.showTip = true;
        mGoodsListViewAdapter.setmListView(mListView);
        // Registers this fragment as the adapter's listener, which is how add and reduce taps
        // reach OnSelItem.
        mGoodsListViewAdapter.setmOnSelItemListener(this);
        mListView.setAdapter(mGoodsListViewAdapter);
    }
    
    /**
     * Deletion happens only after the user confirms; the position is looked up again in the
     * adapter's list when the positive button is pressed.
     */
    private void popTip(final int postion){
        new AlertDialog.Builder(getContext())
        .setTitle("温馨提示")
        .setMessage("确定要从购物车删除该商品吗?")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除
                mGoodsListViewAdapter.getAllGoodsItemList().get(postion).setBuyNum(0);
                // The item's buy count was set to 0 on the line above, before the same object is
                // handed to delItem.
                ShopCarDataCache.getInstance().delItem(mGoodsListViewAdapter.getAllGoodsItemList().get(postion));
                // The list is reloaded too, so deleting the last item shows the empty view: the
                // posted FROM_SHOPCAR event is ignored by this fragment.
                updateData(false);
                mGoodsListViewAdapter.updateData();
                EventBus.getDefault().post(new ShopCarEvent(ShopCarEvent.FROM_SHOPCAR));
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            // Cancel needs no work; the dialog closes on any button press and the cart is left
            // unchanged.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Converts dp to pixels with the display density and truncates to an int; at density 2.0, 80
     * dp gives 160 px.
     */
    private int dp2px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
