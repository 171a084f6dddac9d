/*
 * Shows one order, fetched from the server by the order id passed in the intent, and offers the
 * pay, return, cancel and rebuy actions inherited from BasePayActivity. getOrderDetail sends the
 * request, and its success callback parses the response into orderDetailItem and the payment-type
 * list. The update methods then fill the goods list, header, buttons and address from that one
 * shared field. The detail is fetched again on an UpdateOrderEvent from EventBus and whenever the
 * base class calls OnSuccess. The scroll view stays hidden until the first response parses.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.OrderDetailItem;
import com.valtevex.serving.model.orderDataItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.UrlUtils;
import com.valtevex.serving.utils.Utils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends BasePayActivity {
	/**
	 * orderId, charge and back2List are filled in initView from the intent extras "orderid",
	 * "charge" and "backtolist".
	 */
	private String orderId = "";
	private String charge = "";
	private boolean back2List = false;
	private ListView mListView;
	private View scrollView;
	private Button btnPay, btnBackGoods, btnCancel, btnReBuy;
	private CommonAdapter<GoodsItem> goodsItemAdapter;
	/**
	 * Starts as an empty instance so the click handlers have an object before the first response
	 * arrives; each successful parse replaces it.
	 */
	private OrderDetailItem orderDetailItem = new OrderDetailItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail);
		// initView must run before getOrderDetail and startPay because it copies orderId and
		// charge out of the intent; in the other order, both calls would see the empty defaults.
		initView();
		initTopBar();
		EventBus.getDefault().register(this);
		getOrderDetail();
		// startPay runs at once with the charge from the intent and does not wait for the detail
		// request started just above.
		startPay(charge);
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView.setText(R.string.order_detail);
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled by calling finish() directly, so the back2List redirect in
		// finish also applies to it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// When the screen was opened with backtolist true, closing it starts the order list before
		// this activity finishes.
		if (back2List) {
			StartActivityUtils.startOrderListActivity(this);
		}
		super.finish();
	}

	@Override
	protected void initView() {
		super.initView();
		scrollView = findViewById(R.id.id_ScrollView);
		scrollView.setVisibility(View.GONE);

		btnPay = (Button) findViewById(R.id.btn_operator);
		btnPay.setOnClickListener(this);
		btnBackGoods = (Button) findViewById(R.id.btn_backgoods);
		btnBackGoods.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btn_canclegoods);
		btnCancel.setOnClickListener(this);
		btnReBuy = (Button) findViewById(R.id.btn_buyagain);
		btnReBuy.setOnClickListener(this);

		if (getIntent() != null) {
			back2List = getIntent().getBooleanExtra("backtolist", false);
			orderId = getIntent().getStringExtra("orderid");
			charge = getIntent().getStringExtra("charge");
		}
	}

	/**
	 * Delivered by EventBus after the register call in onCreate; it reloads the whole detail.
	 */
	public void onEvent(UpdateOrderEvent ev) {
		getOrderDetail();
	}

	private void getOrderDetail() {
		Log.d(TAG, "orderid:" + orderId);
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId + "");
		// The request carries only the order id. The failure handler is empty, so a failed first
		// load leaves the scroll view hidden.
		RestClient.getInstance().get(UrlUtils.ORDER_DETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.d(TAG, "onSuccess:" + responseString);
				if (responseString != null && StringUtils.isJson(responseString)) {
					BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);
					String payTypes = basejson.getPaytypes();
					// listPay is overwritten only when the response has a non-empty paytypes
					// string; otherwise the previous list is kept.
					if (payTypes != null && !payTypes.isEmpty()) {
						listPay = JSON.parseArray(payTypes, orderDataItem.class);
					}
					orderDetailItem = JSON.parseObject(basejson.getData(), OrderDetailItem.class);
					// If the data string parses to null, the views keep their earlier content, but
					// the scroll view is still made visible below.
					if (orderDetailItem != null) {
						updateGoodsList();
						updateOrderView();
						updateOrderTimeAndPay();
						updateAddrView();
					}
					scrollView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});

	}

	private void updateOrderView() {
		TextView tvOrderId = (TextView) findViewById(R.id.id_order_id);
		// An order_type of 2 adds the exchange marker after the order number; any other value
		// shows the number alone.
		if(orderDetailItem.getOrder_type() == 2){
			tvOrderId.setText("订单号:  " + orderDetailItem.getOrderid()+"  (换货)");
		}else{
			tvOrderId.setText("订单号:  " + orderDetailItem.getOrderid());
		}
		
		TextView tvOrderStatus = (TextView) findViewById(R.id.id_order_status);
		tvOrderStatus.setText(orderDetailItem.getStatus_desc());
		TextView tvOrderTime = (TextView) findViewById(R.id.id_order_time);
		tvOrderTime.setText("订单时间:  " + orderDetailItem.getAddtime());
	}

	private void updateOrderTimeAndPay() {
		// Each action button is shown only when its server flag equals exactly 1; any other value,
		// including 0, hides it.
		if (orderDetailItem.getPay_accept() == 1) {
			btnPay.setText(getText(R.string.pay).toString());
			btnPay.setVisibility(View.VISIBLE);
		} else {
			btnPay.setVisibility(View.GONE);
		}
		btnBackGoods.setVisibility(orderDetailItem.getSt_retreat() == 1 ? View.VISIBLE : View.GONE);
		btnCancel.setVisibility(orderDetailItem.getSt_cancel() == 1 ? View.VISIBLE : View.GONE);
		btnReBuy.setVisibility(orderDetailItem.getSt_rebuy() == 1 ? View.VISIBLE : View.GONE);
		TextView time = (TextView) findViewById(R.id.id_pay_time);
		String sTime = getText(R.string.addr_paytime).toString();
		// The time line reads as the label, two spaces, the receipt date, two spaces, then the
		// receipt time.
		sTime += "  " + orderDetailItem.getReceipt_date() + "  ";
		sTime += orderDetailItem.getReceipt_time();
		time.setText(sTime);
		TextView pay = (TextView) findViewById(R.id.id_pay_way);
		// The payment-way view is hidden on every update, whatever the data.
		pay.setVisibility(View.GONE);
	}

	private void updateAddrView() {
		TextView name = (TextView) findViewById(R.id.id_user_name);
		name.setText(orderDetailItem.getReceiver() + "");
		TextView phone = (TextView) findViewById(R.id.id_user_phone);
		phone.setText(orderDetailItem.getMobile() + "");
		TextView addr = (TextView) findViewById(R.id.id_user_addr);
		// The address parts are joined with single spaces in the order province, area, city, then
		// street address.
		addr.setText(orderDetailItem.getProvince() + " " + orderDetailItem.getArea() + " " + orderDetailItem.getCity()
				+ " " + orderDetailItem.getAddress());
	}

	private void updateGoodsList() {
		// products is a JSON array string. When it is null or empty, the list, adapter and total
		// line are left untouched.
		String goods = orderDetailItem.getProducts();
		if (goods != null && !goods.isEmpty()) {
			// A new adapter is built and set on the list on each reload, so the reloaded goods
			// replace the old rows instead of being appended.
			goodsItemAdapter = new CommonAdapter<GoodsItem>(this, R.layout.item_mygoodsdetail_layout) {
				@Override
				public void convert(ViewHolder helper, GoodsItem item, final int position) {
					if (item != null) {
						helper.setText(R.id.id_goods_title, item.getTitle() + "");
						helper.setText(R.id.id_goods_detail_num, "× " + item.getCount());
						helper.setText(R.id.id_goods_detail_price, ShopCarDataCache.getFormatString(item.getPrice()) + "元");
						helper.setText(R.id.id_goods_status, Utils.getStatus(item.getStatus()));
						ImageLoader.getInstance().displayImage(item.getPicture() + "", (ImageView) helper.getView(R.id.id_item_img), Utils.getDisplayImageOption());

						// For count 3, count_hh 1, count_th 0 and retreat 2, this builds three
						// lines: bought ×3, exchanged ×1, returnable ×2. A count of zero adds no
						// line.
						String buynum_retreat_text = "已购买   ×" + item.getCount();
						if (item.getCount_hh() > 0)
							buynum_retreat_text += "\r\n已换货   ×" + item.getCount_hh();
						if (item.getCount_th() > 0)
							buynum_retreat_text += "\r\n已退货   ×" + item.getCount_th();
						if (item.getRetreat() > 0)
							buynum_retreat_text += "\r\n可退换   ×" + item.getRetreat();

						helper.setText(R.id.id_goods_buy_retreat_num, buynum_retreat_text);
					}
				}
			};
			mListView = (ListView) findViewById(R.id.main_listview);
			mListView.setAdapter(goodsItemAdapter);
			mListView.setVisibility(View.VISIBLE);

			List<GoodsItem> GoodsItemlist = new ArrayList<GoodsItem>();
			GoodsItemlist = JSON.parseArray(goods, GoodsItem.class);
			Log.d(TAG, "GoodsItemlist:" + GoodsItemlist);
			goodsItemAdapter.addData(GoodsItemlist, false, false);

			// The item counts are summed, but the amount shown is the order's own price, not a sum
			// of item prices. Items with counts 2 and 3 show 5 goods.
			int totalGoodsNum = 0;
			for (int i = 0; i < GoodsItemlist.size(); i++) {
				totalGoodsNum += GoodsItemlist.get(i).getCount();
			}
			TextView tvPayall = (TextView) findViewById(R.id.id_pay_all);
			tvPayall.setText("共 " + totalGoodsNum + " 件商品, 合计: ￥" + ShopCarDataCache.getFormatString(orderDetailItem.getPrice()));
		}
	}

	@Override
	protected void OnSuccess() {
		super.OnSuccess();
		getOrderDetail();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each button passes fields of the currently loaded orderDetailItem to the matching
		// inherited action.
		if (v.getId() == R.id.btn_operator) {
			OnClickPay(orderDetailItem);
		} else if (v.getId() == R.id.btn_backgoods) {// 退货
			backGoods(orderDetailItem.getOrderid());
		} else if (v.getId() == R.id.btn_canclegoods) {
			cancelOrder(orderDetailItem.getOrderid(), orderDetailItem.getPay_status());
		} else if (v.getId() == R.id.btn_buyagain) {// 在次购买
			reBuy(orderDetailItem.getProducts());
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register in onCreate, so the bus stops delivering UpdateOrderEvent to this
		// activity once it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
