/*
 * Lets the user return or exchange items from one order by choosing a quantity for each product
 * and sending the request. onCreate reads the order id from the intent and fetches the order
 * detail. The reply fills a list adapter whose rows each get a ButtonListener, and that listener
 * changes the item's chosen quantity (buyNum) within the item's retreat limit. The confirm button
 * joins the chosen quantities into one request together with operatorType, which the two option
 * views toggle. On success the screen posts UpdateOrderEvent and closes.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.event.UpdateOrderEvent;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.OrderDetailItem;
import com.valtevex.serving.model.WebIntentModel;
import com.valtevex.serving.model.orderDataItem;
import com.valtevex.serving.restclient.RestClient;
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

public class ReturnGoodsActivity extends BasePayActivity {

	private String orderId="";
	private View viewExchange,viewReturn;
	private ListView mListView;
	private CommonAdapter<GoodsItem> goodsItemAdapter;
	/**
	 * 0 selects exchange and 1 selects return. The screen opens on exchange, and startRetreat
	 * turns this value into the request's type code.
	 */
	private int operatorType = 0;
	private Button btnsure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderreturn);
		// initView must run before getOrderDetail, because initView is where orderId is read from
		// the intent extra "orderid" that the detail request sends.
		initView();
		initTopBar();
		getOrderDetail();
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView.setText(R.string.return_exchange_title);
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText(R.string.rule);
		}
	}
	
	@Override
	public void onClickRight() {
		//退换货规则
		WebIntentModel intent=new WebIntentModel(getString(R.string.rule), "http://static.retail.example/html/intro.html", "", "", "", 0L, 0, 0);
		// Opens the rules page in the web screen, with the "rule" string as its title and this
		// class's simple name passed as the source.
		StartActivityUtils.StartWebActivity(this,intent, this.getClass().getSimpleName(), 0);
	}
	
	@Override
	protected void initView() {
		super.initView();
		 btnsure = (Button) findViewById(R.id.sure);
		 btnsure.setOnClickListener(this);
		viewExchange = findViewById(R.id.id_change_goods);
		viewExchange.setOnClickListener(this);
		viewReturn = findViewById(R.id.id_return_goods);
		viewReturn.setOnClickListener(this);

		if (getIntent() != null) {
			orderId=getIntent().getStringExtra("orderid");
		}
		
		updateOpertorView();

	}
	
	/**
	 * The selected option gets a flat grey background and the other option gets the selector
	 * drawable. An operatorType other than 0 or 1 leaves both backgrounds unchanged.
	 */
	private void updateOpertorView(){
		if(operatorType==0){
			viewExchange.setBackgroundColor(0xffdfe0dd);
			viewReturn.setBackgroundResource(R.drawable.common_bg_item_selecter);
			
		}else if(operatorType==1){
			viewReturn.setBackgroundColor(0xffdfe0dd);
			viewExchange.setBackgroundResource(R.drawable.common_bg_item_selecter);
		}
	}
	
	
	/**
	 * Builds "productid_buyNum," for each item whose buyNum is positive. For example, product 12
	 * with 2 chosen and product 30 with 1 chosen gives "12_2,30_1,", trailing comma included. It
	 * returns "" when the adapter has not been built yet or nothing is chosen.
	 */
	private String getAllPids(){
		String result="";
		if(goodsItemAdapter!=null){
			List<GoodsItem> GoodsItemlist = goodsItemAdapter.getmDatas();
			if(GoodsItemlist!=null){
				for(int i=0;i<GoodsItemlist.size();i++){
					if(GoodsItemlist.get(i).getBuyNum()>0){
						result=result+GoodsItemlist.get(i).getProductid() +"_"+GoodsItemlist.get(i).getBuyNum()+",";
					}
				}
			}
			
		}
		
		Log.d(TAG, "result:" + result);
		return result;
	}
	
	private void startRetreat(){
		String allpid=getAllPids();
		// An empty id string means nothing was chosen, or the order detail never loaded. The user
		// gets a toast and no request is sent.
		if(allpid==null||allpid.isEmpty()){
			
			ToastUtils.ShowToast(R.string.please_select_retreat_p);
			return;
		}
		EditText vRemark=(EditText) findViewById(R.id.et_detail_remark);
		Log.d(TAG, "orderid:" + orderId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId+"");
		params.put("productids", allpid+"");
		params.put("remark", vRemark.getText().toString().trim()+"");
		// operatorType 0 (exchange) is sent as 2 and 1 (return) as 1, matching the type codes
		// noted below.
		params.put("type", (operatorType==0?2:1)+"");
		//type:1表示退货，type:2表示换货
		// 订单商品退货
		RestClient.getInstance().get(UrlUtils.ORDER_RETREAT, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						ToastUtils.ShowToast(R.string.retreat_err);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "onSuccess:" + responseString);

						// A reply that is null or not JSON is dropped with no message shown.
						if (responseString != null
								&& StringUtils.isJson(responseString)) {
							
							BaseJsonMode basejson=JSON.parseObject(responseString,BaseJsonMode.class);
							// On errcode 0, UpdateOrderEvent is posted before finish() so that
							// subscribers can reload the order. Any other code shows the server
							// message and the screen stays open.
							if(basejson.getErrcode()==0){
								ToastUtils.ShowToast(R.string.retreat_ok);
								EventBus.getDefault().post(new UpdateOrderEvent());
								finish();
							}else{
								ToastUtils.ShowToast(basejson.getMessage());
							}
							

						}
					}

				});
	}

	/**
	 * Fetches the order, stores its pay types in the inherited listPay, and builds the goods list.
	 * A failed request is ignored, so the list stays empty.
	 */
	private void getOrderDetail() {

		Log.d(TAG, "orderid:" + orderId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId+"");
		
		// 订单状态查询
		RestClient.getInstance().get(UrlUtils.ORDER_DETAIL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "onSuccess:" + responseString);

						if (responseString != null
								&& StringUtils.isJson(responseString)) {
							
							BaseJsonMode basejson=JSON.parseObject(responseString,BaseJsonMode.class);
							String payTypes=basejson.getPaytypes();
							if(payTypes!=null&&!payTypes.isEmpty()){
								listPay=JSON.parseArray(payTypes, orderDataItem.class);
							}
							// An error reply has no data: its message is shown and the view is not built.
							OrderDetailItem orderDetailItem=JSON.parseObject(basejson.getData(),OrderDetailItem.class);
							if(orderDetailItem==null){
								ToastUtils.ShowToast(basejson.getMessage());
								return;
							}
							updateOrderView(orderDetailItem);

						}
					}

				});

	}
	
	/**
	 * Shows the order id and builds the adapter only when the products string is not empty.
	 * Without it goodsItemAdapter stays null, and startRetreat then finds nothing chosen.
	 */
	private void updateOrderView(OrderDetailItem orderDetailItem){
		TextView tvOrderId = (TextView) findViewById(R.id.id_order_id);
		tvOrderId.setText("订单号:  "+orderDetailItem.getOrderid());
		
		String goods=orderDetailItem.getProducts();
		
		if (goods!=null&&!goods.isEmpty()) {
			goodsItemAdapter = new CommonAdapter<GoodsItem>(this,R.layout.item_mygoodsreturn_layout) {
				@Override
				public void convert(ViewHolder helper, GoodsItem item,int position) {
					if(item!=null){
						
						helper.setText(R.id.id_goods_title,item.getTitle()+" "+'\u00D7'+item.getCount());

						ImageLoader.getInstance().displayImage(item.getPicture()+"",
								((ImageView) helper.getView(R.id.id_item_img)),
								Utils.getDisplayImageOption());
						
						// Each bind attaches a new listener that holds this row's item, so a click
						// changes that GoodsItem object directly.
						helper.getView(R.id.id_im_add).setOnClickListener(new ButtonListener(item));
						//增加
						
						if(item.getBuyNum()>0){
							// The count and the minus button only appear once at least one unit is
							// chosen, so the minus listener is only set then.
							helper.setText(R.id.id_goods_num,item.getBuyNum()+"");				
							helper.getView(R.id.id_goods_num).setVisibility(View.VISIBLE);
							helper.getView(R.id.id_im_reduce).setVisibility(View.VISIBLE);
							helper.getView(R.id.id_im_reduce).setOnClickListener(new ButtonListener(item));
						}else{
							helper.getView(R.id.id_goods_num).setVisibility(View.GONE);
							helper.getView(R.id.id_im_reduce).setVisibility(View.GONE);
						}
						
						// The summary always shows the bought count and adds a line for each
						// positive exchanged, returned or still-returnable count. For example,
						// count 3, count_th 1 and retreat 2 gives three lines, with the exchanged
						// line left out.
						String buynum_retreat_text="已购买   "+'\u00D7'+item.getCount();
						if(item.getCount_hh()>0){
							buynum_retreat_text=buynum_retreat_text+"\r\n已换货   "+'\u00D7'+item.getCount_hh();
						}
						if(item.getCount_th()>0){
							buynum_retreat_text=buynum_retreat_text+"\r\n已退货   "+'\u00D7'+item.getCount_th();
						}
						if(item.getRetreat()>0){
							buynum_retreat_text=buynum_retreat_text+"\r\n可退换   "+'\u00D7'+item.getRetreat();
						}
						
						helper.setText(R.id.id_goods_buy_retreat_num,buynum_retreat_text);
						// A positive retreat value shows the +/- controls. Zero or a negative value
						// hides the controls and shows the status text.
						if(item.getRetreat()>0){
							helper.getView(R.id.id_goods_detail_status).setVisibility(View.GONE);
							helper.getView(R.id.id_operator_view).setVisibility(View.VISIBLE);
						}else if(item.getRetreat()==0){
							helper.getView(R.id.id_goods_detail_status).setVisibility(View.VISIBLE);
							helper.getView(R.id.id_operator_view).setVisibility(View.GONE);
							helper.setText(R.id.id_goods_detail_status,ReturnGoodsActivity.this.getText(R.string.all_in_reteat).toString());
							
						}else{
							helper.setText(R.id.id_goods_detail_status,ReturnGoodsActivity.this.getText(R.string.cannot_reteat).toString());	
							helper.getView(R.id.id_goods_detail_status).setVisibility(View.VISIBLE);
							helper.getView(R.id.id_operator_view).setVisibility(View.GONE);
						}
					}
				}
			};
			
			mListView = (ListView) findViewById(R.id.main_listview);
			mListView.setAdapter(goodsItemAdapter);
			mListView.setVisibility(View.VISIBLE);
			
			// The new list is replaced at once by the parsed products, which are then handed to
			// the adapter.
			List<GoodsItem> GoodsItemlist=new ArrayList<GoodsItem>();;
			GoodsItemlist = JSON.parseArray(goods, GoodsItem.class);
			Log.d(TAG, "GoodsItemlist:" + GoodsItemlist);
			goodsItemAdapter.addData(GoodsItemlist, false, false);
		}
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Choosing return or exchange only changes operatorType and the highlight. Nothing is sent
		// until the sure button calls startRetreat.
		if(v.getId()==R.id.id_return_goods){
			operatorType=1;
			updateOpertorView();
		}else if(v.getId()==R.id.sure){
			startRetreat();
		}else if(v.getId()==R.id.id_change_goods){
			operatorType=0;
			updateOpertorView();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Keeps buyNum for its item between 0 and getRetreat(). For example, with retreat 2 and buyNum
	 * 2 a plus click is ignored, and with buyNum 0 a minus click is ignored. notifyDataSetChanged
	 * rebinds the rows so the count, the minus button and the ids built by getAllPids all follow
	 * the new value.
	 */
	class ButtonListener implements View.OnClickListener {
		GoodsItem item;

		public ButtonListener(GoodsItem item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.id_im_reduce) {
				if(item.getBuyNum()>0){
					item.setBuyNum(item.getBuyNum()-1);
					goodsItemAdapter.notifyDataSetChanged();
				}
				
			}else if (v.getId() == R.id.id_im_add) {
				if(item.getBuyNum()<item.getRetreat()){
					item.setBuyNum(item.getBuyNum()+1);
					goodsItemAdapter.notifyDataSetChanged();
				}
			}
			
		}

	}
	
}
