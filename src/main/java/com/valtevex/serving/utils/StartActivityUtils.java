/*
 * Static helpers that each start one activity through an explicit Intent, attaching arguments as
 * extras under string keys. The keys and value types here must match what each target activity
 * reads, or the target receives defaults. Starting an activity from a non-Activity context needs
 * FLAG_ACTIVITY_NEW_TASK, which only StartWebActivity sets, so the other helpers need a context
 * that can start activities directly.
 */
package com.valtevex.serving.utils;

import android.content.Context;
import android.content.Intent;

import com.valtevex.serving.activity.AddrDetailActivity;
import com.valtevex.serving.activity.AddrListActivity;
import com.valtevex.serving.activity.AddrModifyActivity;
import com.valtevex.serving.activity.CheckOutActivity;
import com.valtevex.serving.activity.CouponsListActivity;
import com.valtevex.serving.activity.CouponsSelActivity;
import com.valtevex.serving.activity.LoginActivity;
import com.valtevex.serving.activity.MainActivity;
import com.valtevex.serving.activity.MyGoodsListActivity;
import com.valtevex.serving.activity.OrderDetailActivity;
import com.valtevex.serving.activity.OrderListActivity;
import com.valtevex.serving.activity.PayTimeActivity;
import com.valtevex.serving.activity.RegisterActivity;
import com.valtevex.serving.activity.ReturnGoodsActivity;
import com.valtevex.serving.activity.SearchActivity;
import com.valtevex.serving.activity.WebActivity;
import com.valtevex.serving.model.Constant;
import com.valtevex.serving.model.WebIntentModel;

public class StartActivityUtils {

	public static void startMainAcitivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	
	public static void startLoginActivity(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	public static void startRegisterActivity(Context context) {
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the same screen as registration, told apart only by the "type" extra carrying
	 * Constant.GETPAW.
	 */
	public static void startForgetPwdActivity(Context context){
		Intent intent = new Intent (context ,RegisterActivity.class);
		intent.putExtra("type", Constant.GETPAW);
		context.startActivity(intent);
	}
	
	/**
	 * The order content string is forwarded unchanged under "content".
	 */
	public static void startCheckOutActivity(Context context,String orderContent){
		Intent intent=new Intent(context, CheckOutActivity.class);
		intent.putExtra("content", orderContent);
		context.startActivity(intent);
	}
	
	public static void startSearchActivity(Context context){
		Intent intent=new Intent(context,SearchActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * flag and index are forwarded as ints; their meaning is defined by AddrListActivity.
	 */
	public static void startAddrMgrActivity(Context context,int flag,int index){
		Intent intent=new Intent(context,AddrListActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}
	
	/**
	 * Parameter order is addrid then flag; both go in as int extras, so swapping arguments at a
	 * call site compiles silently.
	 */
	public static void startAddrModifyActivity(Context context,int addrid,int flag){
		Intent intent = new Intent (context,AddrModifyActivity.class);
		intent.putExtra("flag", flag);
		intent.putExtra("addrid", addrid);
		context.startActivity(intent);
	}
	
	public static void startAddrDetailActivity(Context context,int addrid){
		Intent intent = new Intent (context,AddrDetailActivity.class);
		intent.putExtra("addrid", addrid);
		context.startActivity(intent);
	}
	
	public static void startMyGoodsListActivity(Context context){
		Intent intent=new Intent(context,MyGoodsListActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Forwards the content string plus three selection indexes as int extras.
	 */
	public static void startPayTimeActivity(Context context,String content,int datesel,int timesel,int paysel){
		Intent intent = new Intent(context,PayTimeActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("datesel", datesel);
		intent.putExtra("timesel", timesel);
		intent.putExtra("paysel", paysel);
		context.startActivity(intent);
	}
	
	/**
	 * backtolist travels as a boolean extra alongside the order id and charge strings.
	 */
	public static void startOrderDetailActivity(Context context,String orderid,String charge,boolean backtolist){
		Intent intent = new Intent(context,OrderDetailActivity.class);
		intent.putExtra("orderid", orderid);
		intent.putExtra("charge", charge);
		intent.putExtra("backtolist", backtolist);
		context.startActivity(intent);
	}
	
	public static void startOrderListActivity(Context context){
		Intent intent=new Intent(context,OrderListActivity.class);
		context.startActivity(intent);
	}
	
	public static void startCouponsListActivity(Context context){
		Intent intent = new Intent(context,CouponsListActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The list is passed as a single String, not a collection.
	 */
	public static void startCouponsSelActivity(Context context,String list,int index){
		Intent intent = new Intent(context,CouponsSelActivity.class);
		intent.putExtra("list", list);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}
	
	/**
	 * Sets type on the caller's own model before attaching it, so the model and the separate
	 * "type" extra carry the same value.
	 */
	public static void StartWebActivity(Context context,WebIntentModel webIntent,String from,int type){
		Intent intent=new Intent(context,WebActivity.class);
		webIntent.setType(type);
		intent.putExtra("intent_object", webIntent);
		intent.putExtra("from", from);
		intent.putExtra("type", type);
		// Lets this helper be called from a non-Activity context such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		context.startActivity(intent);
	}
	
	/**
	 * Uses the same "orderid" key as startOrderDetailActivity.
	 */
	public static void startReturnGoods(Context context,String orderID){
		Intent intent=new Intent(context,ReturnGoodsActivity.class);
		intent.putExtra("orderid", orderID);
		context.startActivity(intent);
	}
}
