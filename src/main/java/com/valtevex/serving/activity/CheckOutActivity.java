/*
 * Checkout screen that turns the order preview passed in the intent extra "content" into delivery
 * dates, delivery times, pay ways, coupons and an address the user can pick, then submits the
 * order and hands the returned charge to a payment activity. initView parses that JSON into the
 * lists and the shown total. onCreate then draws the goods, address, time/pay and coupon sections
 * and registers with EventBus, so selection screens opened from onClick report back through the
 * onEvent methods, which update the cur*Index fields and redraw. Per-user preference keys ending
 * in "_pay_index" and "_pay_time" carry the chosen pay way, and whether a time/pay choice was
 * made, between screens.
 */
package com.valtevex.serving.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.event.AddrSelectEvent;
import com.valtevex.serving.event.PayTimeSelEvent;
import com.valtevex.serving.event.ShopCarEvent;
import com.valtevex.serving.event.couponsSelectEvent;
import com.valtevex.serving.logic.AddrDateCache;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.AddrItem;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.ConfigItem;
import com.valtevex.serving.model.Constant;
import com.valtevex.serving.model.CouponsSelItem;
import com.valtevex.serving.model.CouponsSelectItem;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.OrderItem;
import com.valtevex.serving.model.orderDataItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.statistical.StatisticalWrapper;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.MD5;
import com.valtevex.serving.utils.SPUtils;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.UrlUtils;
import com.valtevex.serving.utils.Utils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckOutActivity extends BaseFragmentActivity {
	
	/**
	 * Despite its name, this view shows the payable amount: initView and select_coupon write the
	 * total into it.
	 */
	private TextView vBack;
	private View vSure;
	private CommonAdapter<GoodsItem> goodsItemAdapter;
	
	/**
	 * -1 means no address index is known yet; initView replaces it with the cache's default index,
	 * and it is passed to the address manager so the current entry can be marked.
	 */
	private int   curAddIndex = -1;
	/**
	 * Indexes into listDate, listTime and listPay; onEvent(PayTimeSelEvent) only accepts values
	 * inside the matching list.
	 */
	private int   curDateIndex = 0;
	private int   curTimeIndex=0;
	private int   curPayIndex=0;
	/**
	 * -1 means no coupon is chosen, and submit then sends couponid 0.
	 */
	private int   curCouponsIndex=-1;
	/**
	 * Raw JSON from the intent; onClick parses it again to hand the coupon list to the coupon
	 * screen.
	 */
	private String orderContent ;
	private AddrItem mAddrItem ;
	
	/**
	 * Stays null until an order is created; once it is set, the confirm button goes straight to
	 * startPay instead of submitting a second order.
	 */
	private String charge = null;
	private List<orderDataItem> listDate = new ArrayList<orderDataItem>();
    private List<orderDataItem> listTime = new ArrayList<orderDataItem>();
    private List<orderDataItem> listPay = new ArrayList<orderDataItem>();
    private List<CouponsSelItem> mCouponsList = new ArrayList<CouponsSelItem>();
    /**
     * Latest payable total, replaced after a coupon is applied and reported to statistics when the
     * order succeeds.
     */
    private double pay_num =0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		// Must run before the update calls below, because they read the lists and the address that
		// initView parses.
		initView();
		
		initTopBar();
		updateGoodsView();
		updateAddrView(); 
		// Date and time start at 0, but the pay index was restored from preferences in initView;
		// updateOrderTimeAndPay writes it straight back.
		updateOrderTimeAndPay(0, 0,curPayIndex); 
		
		// -1 makes the coupon row show the selection tip when coupons exist.
		updateOrderCouponsItem(-1);
		EventBus.getDefault().register(this);
		
		// Fire-and-forget: the response only updates Constant.MIN_BUY_NUM and does not touch this
		// screen.
		getConfigData();
		
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		vBack = (TextView)findViewById(R.id.id_view_back);
		vSure = findViewById(R.id.id_view_sure);
		vSure.setOnClickListener(this);
		
		if(getIntent() != null){
			orderContent = getIntent().getStringExtra("content");
		}
		
		// Any parse error is caught and logged, which leaves the lists empty and the address and
		// total unset, so the sections draw in their empty states.
		try {
			if(orderContent != null 
					&& StringUtils.isJson(orderContent)){
				 
				 orderDataItem basejson = JSON.parseObject(orderContent, orderDataItem.class); 
				if(basejson.getReceipt_date()!=null){
					listDate = JSON.parseArray(basejson.getReceipt_date(), orderDataItem.class);
				}
				
				if(basejson.getReceipt_time()!=null){
					listTime = JSON.parseArray(basejson.getReceipt_time(), orderDataItem.class);
				}
				
				if(basejson.getPay_type()!=null){
					listPay = JSON.parseArray(basejson.getPay_type(), orderDataItem.class);
				}	
				
				// Restores the pay way saved for this user; for example a saved 2 with only two
				// pay ways resets to 0 below.
				curPayIndex = (Integer) SPUtils.get(getApplicationContext(), LocalUserInfo.suserid+"_pay_index", 0);
				if(curPayIndex >= listPay.size()){// stored for an order with more pay ways
					curPayIndex = 0;
				}
				
				if(basejson.getAddress()!=null && !basejson.getAddress().isEmpty()){
					mAddrItem =  new AddrItem();
					mAddrItem = JSON.parseObject(basejson.getAddress(), AddrItem.class); 
					Log.d(TAG, "mAddrItem:"+mAddrItem.toString());
				}
				
				// Only the first call finds -1; afterwards the index comes from AddrSelectEvent.
				if(curAddIndex == -1){
					curAddIndex = AddrDateCache.getInstance().getDefaultItemIndex();
				}

				if(basejson.getCoupons()!=null && !basejson.getCoupons().isEmpty()){
					mCouponsList = JSON.parseArray(basejson.getCoupons(), CouponsSelItem.class);
					Log.d(TAG, "mCouponsList:"+mCouponsList.toString());
				}
				
				// The total shown comes from the order's sumAmount; it becomes pay_num, the figure
				// later reported to statistics.
				findViewById(R.id.id_pay_all).setVisibility(View.GONE);
				vBack.setText("实际付款: "+ShopCarDataCache.getFormatString(basejson.getSumAmount())); 
				pay_num = basejson.getSumAmount();
				 
			}
		} catch (Exception e) {
			Log.e(TAG, "orderContent", e);
		}
		
		
		Log.d(TAG, "orderContent:"+orderContent);
		
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v); 
		// Clicks on the amount view fall through unhandled; every other registered view is
		// dispatched by id.
		if(v.getId() != R.id.id_view_back){
			if(v.getId() == R.id.id_view_sure){ 
				
			     submit();
					
			}else if(v.getId() == R.id.id_view_goods
					|| v.getId() == R.id.id_item_img){
				
				StartActivityUtils.startMyGoodsListActivity(CheckOutActivity.this);
				
			}else if(v.getId() == R.id.id_view_addrs){
				
				StartActivityUtils.startAddrMgrActivity(CheckOutActivity.this, AddrListActivity.SELECT_ITEM,curAddIndex);
				
			}else if(v.getId() == R.id.id_view_timepay){
				
				// Opening the time/pay screen sets the per-user flag to 1, which submit requires
				// before it will create an order.
				SPUtils.put(getApplicationContext(), LocalUserInfo.suserid+"_pay_time", 1);
				StartActivityUtils.startPayTimeActivity(CheckOutActivity.this,orderContent,curDateIndex,curTimeIndex,curPayIndex);
				
			}else if (v.getId() == R.id.id_view_coupon) { 
				// Parsed again because initView keeps no reference to the parsed object.
				orderDataItem basejson = JSON.parseObject(orderContent, orderDataItem.class); 
				StartActivityUtils.startCouponsSelActivity(CheckOutActivity.this,basejson.getCoupons(),curCouponsIndex);
			}
		}
	}
	
	private void getConfigData(){
		RestClient.getInstance().get(UrlUtils.MIN_LIMITI_PRICE_CONFIG,
				null,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(responseString != null 
						&& StringUtils.isJson(responseString)){
					ConfigItem basejson = JSON.parseObject(responseString, ConfigItem.class);
					Log.d(TAG, "basejson.value:"+basejson.getValue());
					// Only values from 1 to 999 replace the global minimum purchase count;
					// anything else, and any failure, leaves it unchanged.
					if(basejson.getValue()>0
					  && basejson.getValue()<1000 ){//配置的最小购买数量
						Constant.MIN_BUY_NUM =  basejson.getValue();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				
			}
		});
	}
	
	
	/**
	 * Checks run in order: an existing charge goes straight to payment, then a missing address or
	 * an unset time/pay flag each stop with a toast, and only then is the order request built.
	 */
	private void submit(){
		if(charge != null 
				&& !charge.trim().isEmpty()){
			
			startPay();
			
		}else if(mAddrItem == null){
			
			ToastUtils.ShowToast(R.string.addr_please_select_add);
			
		}else if( (Integer) SPUtils.get(getApplicationContext(), LocalUserInfo.suserid+"_pay_time", 0) == 0 ){
			
			ToastUtils.ShowToast(R.string.pay_time_select);
			
		}else if(charge == null 
				|| charge.trim().isEmpty()){
			
			int addrId = mAddrItem.getId();
			
			Map<String, String> map1=new HashMap<String, String>();
			int paytype=0;
			int timetype=0;
			int datetype=0;
			// Each chosen index becomes the server id of its entry; an index outside its list
			// sends 0 for that field.
			if(curPayIndex>=0
					&& listPay!=null
					&&curPayIndex<listPay.size()){
				paytype=listPay.get(curPayIndex).getId();
				Log.d(TAG, "pay:"+paytype+",payname:"+listPay.get(curPayIndex).getName());
			}
			if(curTimeIndex>=0
					&&listTime!=null
					&&curTimeIndex<listTime.size()){
				timetype=listTime.get(curTimeIndex).getId();
			}
			if(curDateIndex>=0
					&&listDate!=null
					&&curDateIndex<listDate.size()){
				datetype=listDate.get(curDateIndex).getId();
			}
			int couponid=0;
			if(curCouponsIndex>=0
				&&mCouponsList!=null
				&&curCouponsIndex<mCouponsList.size()){
				couponid= mCouponsList.get(curCouponsIndex).getCouponid();	
			}
			                                                  
			map1.put("addressid", addrId+"");
			map1.put("remark", "");
			map1.put("receipt_date", datetype+"");
			map1.put("source", "1");
			map1.put("receipt_time", timetype+"");
			map1.put("couponid", couponid+"");
			map1.put("paytype", paytype+"");
			// The signature is the MD5 of addressid, paytype and a fixed tag joined by '@'; for
			// address 12 and pay type 3 it hashes "12@3@order_settle".
			map1.put("sign", MD5.encrypt(addrId+"@"+paytype+"@order_settle"));
			
			RestClient.getInstance().get(UrlUtils.ORDER_SUBMIT, map1,new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, String responseString) {
					if(responseString != null 
							&& StringUtils.isJson(responseString)){
						
						BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);
						if(basejson.getErrcode() == 0){
							
							 StatisticalWrapper.getInstance().statisticalCommonEvent(CheckOutActivity.this,
									 							"checkout_num",ShopCarDataCache.getFormatString(pay_num));
							
							Log.d(TAG, "onSuccess:"+basejson.toString());
							 
							OrderItem orderItem = JSON.parseObject(basejson.getData(), OrderItem.class);
							
							
							 
							Log.d(TAG, "orderItem:"+orderItem.toString());
							
							// Storing the charge and disabling the sections means a later tap on
							// confirm only retries payment.
							charge = orderItem.getCharge();
							enableView(false);
							
							StartActivityUtils.startOrderDetailActivity(CheckOutActivity.this,orderItem.getOrderid(), charge, true);
							// After finishing, the cart cache is cleared and a ShopCarEvent is
							// posted, so other screens listening on EventBus can refresh.
							CheckOutActivity.this.finish();
							
							ShopCarDataCache.getInstance().clear();
							
							EventBus.getDefault().post(new ShopCarEvent(ShopCarEvent.FROM_CHECKOUT));
							
							return;
						}
						// A nonzero errcode shows the server message; a non-JSON body or a network
						// failure shows the generic order error.
						ToastUtils.ShowToast(basejson.getMessage());
						return;
					}
					ToastUtils.ShowToast(R.string.create_order_err);
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
					ToastUtils.ShowToast(R.string.create_order_err);
					
				}
			});
		}
	}
	
	
	/**
	 * Turns off the coupon, goods, address and time/pay rows so no choice can change once an order
	 * exists.
	 */
	private void enableView(boolean enable){
		View couponItemView = findViewById(R.id.id_view_coupon);
		couponItemView.setEnabled(enable);
		View goodsItemView = findViewById(R.id.id_view_goods);
		goodsItemView.setEnabled(enable);
		View addrsItemView = findViewById(R.id.id_view_addrs);
		addrsItemView.setEnabled(enable);
		View timepayItemView = findViewById(R.id.id_view_timepay);
		timepayItemView.setEnabled(enable);
		
	}
	
	
    /**
     * Starts WXPayEntryActivity in this app's wxapi subpackage by explicit component name, passing
     * the charge under the payment library's charge extra key with request code 1.
     */
    protected void startPay(){
    	String packageName = getPackageName();
    	Intent intent = new Intent();
    	ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
    	intent.setComponent(componentName);
    	intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
    	startActivityForResult(intent, 1);
    }
	
	@Override
	protected void initTopBar() {
		super.initTopBar();
		
		// Sets the screen title and turns the right-hand text into a phone icon by clearing its
		// text and giving it a background.
		if(mCommonTopBar != null){
			mCommonTopBar.mMidTextView.setText(R.string.checkout_title);
			
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
			
		}
		
	}
	
	
	/**
	 * Takes both the chosen item and its index; if the item is null or has province id 0,
	 * updateAddrView falls back to the cache default.
	 */
	public void onEvent(AddrSelectEvent ev){
		mAddrItem = ev.getItem();
		curAddIndex = ev.getIndex();
		updateAddrView();
	}
	
	public void onEvent(PayTimeSelEvent ev){
		
		// Each index is checked on its own, so a date index of 5 with three dates keeps the old
		// date while a valid time or pay index still applies.
		if(ev != null ){
			if(ev.getCurDateIndex()>=0
					&&listDate!=null
					&&ev.getCurDateIndex()<listDate.size()){
				curDateIndex = ev.getCurDateIndex();
			}
			if(ev.getCurTimeIndex()>=0
					&&listTime!=null
					&&ev.getCurTimeIndex()<listTime.size()){
				curTimeIndex = ev.getCurTimeIndex();
			}
			if(ev.getCurPayIndex()>=0
					&&listPay!=null
					&&ev.getCurPayIndex()<listPay.size()){
				curPayIndex = ev.getCurPayIndex();
			}
			updateOrderTimeAndPay(curDateIndex, curTimeIndex,curPayIndex); 
		}
	}
	
	public void onEvent(couponsSelectEvent ev){
		if(ev != null){
			// The row is redrawn first, and an out-of-range index shows the tip; only a valid
			// index asks the server for the discounted amount.
			updateOrderCouponsItem(ev.getIndex());
			if(ev.getIndex()>=0
					&&ev.getIndex()<mCouponsList.size()){
				select_coupon(mCouponsList.get(ev.getIndex()).getCouponid());
			}
		}
		
	}
	
	/**
	 * Asks the server to apply the coupon and, on errcode 0, shows the returned amount and stores
	 * it in pay_num.
	 */
	private void select_coupon(int couponId){
		Map<String, String> map1=new HashMap<String, String>();

		map1.put("couponid", couponId+"");
		RestClient.getInstance().get(UrlUtils.COUPONS_SELECT, map1,new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				ToastUtils.ShowToast(R.string.coupos_select_error);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				// A missing or non-JSON body goes through onFailure with a null throwable, so the
				// user sees the same toast as a network error.
				if(responseString == null || !StringUtils.isJson(responseString)){
					onFailure(arg0, arg1, responseString, null);
					return;
				}
				BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);
				Log.d(TAG, "成功:"+responseString);
				if(basejson.getErrcode() == 0){
					CouponsSelectItem couponsSelectItem = JSON.parseObject(basejson.getData(), CouponsSelectItem.class);
					vBack.setText("实际付款: "+ShopCarDataCache.getFormatString(couponsSelectItem.getAmount()));	
					pay_num = couponsSelectItem.getAmount();
				}else{
					ToastUtils.ShowToast(basejson.getMessage());
				}
			}
		});
	}
	
	
	/**
	 * Three states: no coupons shows the "no coupon" view, a valid index shows the coupon's title
	 * and introduction, and any other index shows the selection tip.
	 */
	private void updateOrderCouponsItem(int index){
		curCouponsIndex=index;
		TextView couponvalue =  (TextView)findViewById(R.id.id_pay_coupon_value);;
		View img =findViewById(R.id.id_img_coupon);
		View no =findViewById(R.id.id_no_coupon);
		if(mCouponsList == null
				|| mCouponsList.size() == 0){
			no.setVisibility(View.VISIBLE);
			couponvalue.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
		}else{
		
			
			
			if(curCouponsIndex>=0
					&&curCouponsIndex<mCouponsList.size()){
				
				no.setVisibility(View.GONE);
				couponvalue.setVisibility(View.VISIBLE);
				img.setVisibility(View.VISIBLE);
				
				couponvalue.setText("优惠券:  "+mCouponsList.get(curCouponsIndex).getTitle()+",  "+mCouponsList.get(curCouponsIndex).getIntroduce());
				
				// The row gets its click listener only here, so with an empty coupon list it never
				// opens the coupon screen.
				if(mCouponsList.size()>0){
					View ItemView = findViewById(R.id.id_view_coupon);
					ItemView.setOnClickListener(this);
				}
				
			}else{
				no.setVisibility(View.GONE);
				couponvalue.setVisibility(View.VISIBLE);
				img.setVisibility(View.VISIBLE);
				couponvalue.setText(R.string.coupos_select_tip);
				
				if(mCouponsList.size()>0){
					View ItemView = findViewById(R.id.id_view_coupon);
					ItemView.setOnClickListener(this);
				}
			}
			
		}
	}
	
	
	/**
	 * Persists PayIndex under the user's "_pay_index" key, so the next checkout starts from the
	 * same pay way.
	 */
	private void updateOrderTimeAndPay(int Dateindex, int timeIndex,int PayIndex){
		
		SPUtils.put(getApplicationContext(), LocalUserInfo.suserid+"_pay_index", PayIndex);
		
		View selTipe = findViewById(R.id.id_paytime_select);
		View payContent =  findViewById(R.id.id_paytime_content);
		// A flag of 0 means no time/pay choice yet, so the prompt is shown instead of the details.
		if((Integer) SPUtils.get(getApplicationContext(), LocalUserInfo.suserid+"_pay_time", 0) == 0){
			selTipe.setVisibility(View.VISIBLE);
			payContent.setVisibility(View.GONE);
		}else{
			selTipe.setVisibility(View.GONE);
			payContent.setVisibility(View.VISIBLE); 
		}
		

		TextView time =  (TextView)findViewById(R.id.id_pay_time);;
		String sTime =  getText(R.string.addr_paytime).toString();
		// Each name is appended only when its list is non-empty; with all lists empty the labels
		// hold just their prefixes.
		if(listDate.size()>0)
		  sTime = sTime +"  "+ listDate.get(Dateindex).getName() +"  ";
		if(listTime.size()>0)
		 sTime = sTime + listTime.get(timeIndex).getName();
		time.setText(sTime);
		
		String sPay =  getText(R.string.addr_payway).toString();
		TextView pay;
		pay = (TextView)findViewById(R.id.id_pay_way);;
		if(listPay.size()>0)
		  sPay = sPay+ "  "+ listPay.get(PayIndex).getName() +"  ";
		pay.setText(sPay); 
		

		View img = findViewById(R.id.id_img_timeway);
		// With at most one entry in each list there is nothing to pick, so the arrow is hidden and
		// the row gets no click listener.
		if(listDate.size()<=1
				&& listPay.size() <=1
				&& listTime.size() <=1){
			img.setVisibility(View.GONE);
			// nothing to choose: the only date, time and pay way stand chosen
			SPUtils.put(getApplicationContext(), LocalUserInfo.suserid+"_pay_time", 1);
			selTipe.setVisibility(View.GONE);
			payContent.setVisibility(View.VISIBLE);
		}else{
			// Only in this branch does the row become clickable, opening the time/pay screen.
			img.setVisibility(View.VISIBLE);
			View ItemView = findViewById(R.id.id_view_timepay);
			ItemView.setOnClickListener(this);
		}
	}
	
	/**
	 * A null address, or one with province id 0, is replaced by the cache's default; if that is
	 * also null, the empty-address view is shown.
	 */
	private void updateAddrView(){
		if(mAddrItem == null ||
				mAddrItem.getProvinceid()==0){
			mAddrItem = AddrDateCache.getInstance().getDefaultItem();
		}
		if(mAddrItem != null){
			View viewAddrNull = findViewById(R.id.id_addr_isnull);
			viewAddrNull.setVisibility(View.GONE);
			
			View viewAddrDetail = findViewById(R.id.id_addr_detail);
			viewAddrDetail.setVisibility(View.VISIBLE);
			
			Log.d(TAG, "mAddrItem:"+mAddrItem.toString());	
		
			TextView name =(TextView) findViewById(R.id.id_user_name);
			name.setText(mAddrItem.getReceiver()+"");
			
			TextView phone = (TextView) findViewById(R.id.id_user_phone);
			phone.setText(mAddrItem.getMobile()+"");
			
			TextView addr =(TextView) findViewById(R.id.id_user_addr);
			// The address line joins province, area, city and street, separated by single spaces.
			addr.setText(mAddrItem.getProvince()+" "
							+mAddrItem.getArea()+" "
							+mAddrItem.getCity()+" "
							+mAddrItem.getAddress());
			
			name.setVisibility(View.VISIBLE);
			phone.setVisibility(View.VISIBLE);
			addr.setVisibility(View.VISIBLE);
				
		}else{
			View viewAddrNull = findViewById(R.id.id_addr_isnull);
			viewAddrNull.setVisibility(View.VISIBLE);
			
			View viewAddrDetail = findViewById(R.id.id_addr_detail);
			viewAddrDetail.setVisibility(View.GONE);
		}
		
		// The address row is always clickable, so a user with no address can still open the
		// address manager.
		View ItemView = findViewById(R.id.id_view_addrs);
		ItemView.setOnClickListener(this);
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from EventBus, pairing with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Builds a picture-only grid of cart goods; each picture opens the goods list, like the goods
	 * row itself.
	 */
	private void updateGoodsView(){
		
		goodsItemAdapter = 
				 new CommonAdapter<GoodsItem>(CheckOutActivity.this, R.layout.item_checkout_goods_pic_item) {					
					@Override
					public void convert(ViewHolder helper, GoodsItem item, int position) { 
						
						if(item != null) {
							
							helper.getView(R.id.id_item_img).setOnClickListener(CheckOutActivity.this);
							ImageLoader.getInstance().displayImage(item.getPicture()+"", (ImageView)helper.getView(R.id.id_item_img),
									Utils.getDisplayImageOption());
						}	
					}
		};
		
		 
		// Shows at most the first three cart items: five items show indexes 0 to 2, and an empty
		// cart shows none.
		goodsItemAdapter.setmDatas(ShopCarDataCache.getInstance().getGoodslist().subList(0,
				Math.min(3, ShopCarDataCache.getInstance().getGoodslist().size())));  
		
		GridView gridPay  = (GridView) findViewById(R.id.id_goods_gridview);
		
		gridPay.setAdapter(goodsItemAdapter); 
		
		View img = findViewById(R.id.id_pay_goods);
		img.setVisibility(View.VISIBLE);
		View ItemView = findViewById(R.id.id_view_goods);
		ItemView.setOnClickListener(this);
	}

}
