/*
 * Runs the pay, cancel and rebuy actions shared by order screens. OnClickPay either shows an
 * action sheet built from listPay or pays at once with the order's own pay type. Either path ends
 * in a repay request whose returned charge is passed in an Intent to the app's
 * ".wxapi.WXPayEntryActivity" under request code 1. onActivityResult reads that result back and
 * calls the OnSuccess hook, which a successful cancel also calls. reBuy replaces the shopping-cart
 * cache with the ordered goods, posts a ShopCarEvent, then asks the server for an order built from
 * the cart and opens checkout with the answer.
 */
package com.valtevex.serving.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.event.ShopCarEvent;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.model.OrderDetailItem;
import com.valtevex.serving.model.OrderItem;
import com.valtevex.serving.model.OrderListItem;
import com.valtevex.serving.model.orderDataItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.ui.ActionSheet;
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

public class BasePayActivity extends BaseFragmentActivity{

	/**
	 * Pay ways offered in the sheet; nothing in this class fills it, and when it is empty the
	 * order is paid with its stored pay type and no sheet is shown.
	 */
	protected List<orderDataItem> listPay=new ArrayList<orderDataItem>();			//数据集
	
	/**
	 * With two pay ways, subName has three entries: the prompt at 0 and the names at 1 and 2, so a
	 * sheet index maps to listPay by subtracting one.
	 */
	protected void OnClickPay(OrderListItem orderItem){
		if(listPay!=null&&listPay.size()>0){
			String[] subName=new String[listPay.size()+1];
			subName[0]=getText(R.string.please_select_pay_way).toString();
			for(int i=0;i<listPay.size();i++){
				subName[i+1]=listPay.get(i).getName();
			}
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(getText(R.string.cancel_pay).toString()).setOtherButtonTitles(subName).setCancelableOnTouchOutside(true).setListener(new PayWayListener(orderItem.getOrderid())).show();
		}else{
			startPay(orderItem.getOrderid(),orderItem.getPay_type());
		}
	}
	/**
	 * Same flow as the OrderListItem overload, taking the order id and pay type from an order
	 * detail.
	 */
	protected void OnClickPay(OrderDetailItem orderItem){
		if(listPay!=null&&listPay.size()>0){
			String[] subName=new String[listPay.size()+1];
			subName[0]=getText(R.string.please_select_pay_way).toString();
			for(int i=0;i<listPay.size();i++){
				subName[i+1]=listPay.get(i).getName();
			}
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(getText(R.string.cancel_pay).toString()).setOtherButtonTitles(subName).setCancelableOnTouchOutside(true).setListener(new PayWayListener(orderItem.getOrderid())).show();
		}else{
			startPay(orderItem.getOrderid(),orderItem.getPay_type());
		}
	}
	
	
	
	
	/**
	 * Keeps the order id from when the sheet was built, but reads listPay only when a button is
	 * clicked.
	 */
	class PayWayListener implements ActionSheet.ActionSheetListener {
		
		String orderId="";
      public PayWayListener(String oid){
    	  orderId=oid;
    	 
      }
      
		@Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			
		}

		@Override
		public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			// index 0 is the title row, so pay ways start at 1
			int loc=index-1;
			if(loc<0){// the title row picks no pay way
				return;
			}
			// Falls back to pay type 1 when the index is past the list, e.g. index 3 with two pay
			// ways gives loc 2, which is out of range.
			int payType=1;
			if(loc>=0&&loc<listPay.size()){
				payType=listPay.get(loc).getId();
			}
			startPay(orderId,payType);
		}
        
	}

	
	
	/**
	 * Sends orderid to ORDER_CANCEL. An errcode of 0 shows the success toast and runs OnSuccess,
	 * any other errcode shows the server message, and a null or non-JSON body or an HTTP failure
	 * shows the generic cancel error.
	 */
	private void doCanlOrder(String orderId){
		Map<String, String> map=new HashMap<String, String>();
		map.put("orderid", orderId+"");
		RestClient.getInstance().get(UrlUtils.ORDER_CANCEL,map, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				
				BaseJsonMode basejson;
				if(arg2!=null&&StringUtils.isJson(arg2)){
					basejson = JSON.parseObject(arg2,BaseJsonMode.class);
					if(basejson.getErrcode()==0){
						ToastUtils.ShowToast(R.string.cancel_order_ok);
						OnSuccess();
						return;
					}else{
						ToastUtils.ShowToast(basejson.getMessage());
						return;
					}
					
				}
				ToastUtils.ShowToast(R.string.cancel_order_err);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				ToastUtils.ShowToast(R.string.cancel_order_err);
			}

			
			
		});
	}
	
	/**
	 * Only the positive button sends the cancel request. A paystatus of 0 gets the short question,
	 * and any other value gets the longer text about the refund.
	 */
	protected void cancelOrder(final String orderId,int paystatus){
		
		new AlertDialog.Builder(this).setTitle("温馨提示").
		  setMessage(((paystatus==0)?"确认要取消订单吗？":"确认要取消订单吗，若要取消则您的支付款项会再7个工作日之内退还给你的原支付账户中"))
		  .setPositiveButton(
				  "确定",
				  new android.content.DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which)
					  {
						  doCanlOrder(orderId);
					  }
				  }).setNegativeButton("取消",
						  new android.content.DialogInterface.OnClickListener() {
							  @Override
							  public void onClick(DialogInterface dialog, int which)
							  {
								  // 取消
							  }
						  }).show();
		
	}
	
	
	/**
	 * The checkout request is made only after add2ShoppingCar accepts a non-empty product string,
	 * and the cart then holds just those goods.
	 */
	protected void reBuy(String products){

		if(add2ShoppingCar(products)){
			getCreateOrder();
		}
	}
	
	
	/**
	 * Sends orderid and paytype to ORDER_REPAY, parses the response's data field as an OrderItem
	 * and forwards its charge. Request code 1 is what onActivityResult checks for.
	 */
	private void startPay(String orderId,int paytype){
		Map<String, String> map=new HashMap<String, String>();
		map.put("orderid", orderId+"");
		map.put("paytype", paytype+"");
		RestClient.getInstance().get(UrlUtils.ORDER_REPAY, map, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				BaseJsonMode basejson;
				if(arg2!=null&&StringUtils.isJson(arg2)){
					basejson = JSON.parseObject(arg2,BaseJsonMode.class);
					if(basejson.getErrcode()==0){
						OrderItem orderItem=JSON.parseObject(basejson.getData(),OrderItem.class);
						String packageName =getPackageName();
						Intent intent = new Intent();
						// The target class name is built from the running package name, so it must
						// exist under this app's package.
						ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", orderItem.getCharge());
						BasePayActivity.this.startActivityForResult(intent, 1);
						return;
	
					}else{
						ToastUtils.ShowToast(basejson.getMessage());
						return;
					}
					
				}
				// Reached only for a null or non-JSON body. Errcode outcomes return before this
				// line.
				ToastUtils.ShowToast(R.string.create_order_err);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				ToastUtils.ShowToast(R.string.create_order_err);
			}
			
		});
		
		
	}

	
	protected void backGoods(String orderId){
		StartActivityUtils.startReturnGoods(BasePayActivity.this, orderId);
	}
	
	
	/**
	 * Reads the cart's pids once and signs that same string, so the sign always matches the pids
	 * sent. If getAllPids returns null, the +"" turns it into the text "null".
	 */
	private void getCreateOrder(){
		Map<String, String> map=new HashMap<String, String>();
		String sAllPids=ShopCarDataCache.getInstance().getAllPids()+"";
		map.put("pids", sAllPids);
		map.put("source","1");
		map.put("sign",ShopCarDataCache.getInstance().getAllPidsMD5(sAllPids)+"");
		RestClient.getInstance().get(UrlUtils.ORDER_TO_SHOPPINGCAR, map,  new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				ToastUtils.ShowToast(R.string.create_order_err);	
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				BaseJsonMode basejson;
				if(arg2!=null&&StringUtils.isJson(arg2)){
					basejson = JSON.parseObject(arg2,BaseJsonMode.class);
					Log.d(TAG, "basejson:"+basejson.toString());
					if(basejson.getErrcode()==0){
						// The response data is handed to checkout as a raw string, without parsing
						// it here.
						StartActivityUtils.startCheckOutActivity(BasePayActivity.this, basejson.getData());
						
					}else{
						ToastUtils.ShowToast(basejson.getMessage());
					}
					
				}else{
					ToastUtils.ShowToast(R.string.create_order_err);
					
				}
			}
			
			
			
		});
	}
	
	
	
    /**
     * Entry point for callers that already hold a charge. A null, empty or whitespace-only charge
     * returns without opening anything, and any other value opens the same activity as the repay
     * path.
     */
    protected void startPay(String charge){
		if(charge==null||charge.trim().isEmpty()){
			return ;
		}
		
	 String packageName =getPackageName();
	 Intent intent = new Intent();
	 ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
	 intent.setComponent(componentName);
	 intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
	 BasePayActivity.this.startActivityForResult(intent, 1);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, started by the startPay methods, is handled. Other request codes
		// fall through silently.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 其他信息
				// Only "success" runs OnSuccess; any other pay_result under RESULT_OK is just
				// logged.
				if(result.equals("success")){
					OnSuccess();
				}
				Log.d(TAG, "result:"+result+","+"requestCode:"+requestCode+", resultCode:"+","+"errorMsg:"+errorMsg+",extraMsg:"+extraMsg);
			} else {
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 其他信息
				// Any result code other than RESULT_OK shows the returned error_msg as a toast.
				ToastUtils.ShowToast(errorMsg);
				Log.d(TAG, "requestCode:"+requestCode+", resultCode:"+","+"errorMsg:"+errorMsg+",extraMsg:"+extraMsg);
			}
		}
    }

	/**
	 * Does nothing here. It runs after a successful cancel and after a "success" pay result, so
	 * subclasses override it to refresh.
	 */
	protected void OnSuccess(){
		
	}
	
	/**
	 * Returns false only for null or empty input. Otherwise it clears the cart before parsing,
	 * copies each item's count into its buy number so quantities match the order, and posts
	 * FROM_ORDER so listeners can refresh.
	 */
	protected boolean add2ShoppingCar(String products){
		if(products==null||products.isEmpty()){
			return false;
		}
		
		ShopCarDataCache.getInstance().clear();
		List<GoodsItem> GoodsItemlist=new ArrayList<GoodsItem>();
		GoodsItemlist=JSON.parseArray(products, GoodsItem.class);
		for(int i=0;i<GoodsItemlist.size();i++){
			GoodsItemlist.get(i).setBuyNum(GoodsItemlist.get(i).getCount());
		}
		ShopCarDataCache.getInstance().setGoodslist(GoodsItemlist);
		EventBus.getDefault().post(new ShopCarEvent(ShopCarEvent.FROM_ORDER));
		return true;
	}
	
}
