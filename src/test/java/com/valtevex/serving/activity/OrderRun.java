package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.MD5;
import com.valtevex.serving.utils.UrlUtils;
import com.valtevex.serving.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import stubs.shopserver.ShopServer;

/** Setup and user actions shared by the order tests. */
class OrderRun {
	/**
	 * Counts logins in this JVM, so each one gets a new mobile number.
	 */
	private static int sSeq;

	/** One request through the app's client; the reply body. */
	static String call(String url, String... kv) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		// An array, so the anonymous handler can write the reply.
		final String[] out = new String[1];
		RestClient.getInstance().get(url, p, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int code, Header[] h, String s) {
				out[0] = s;
			}

			@Override
			public void onFailure(int code, Header[] h, String s, Throwable t) {
				out[0] = "";
			}
		});
		// Waits up to 100 × 30 ms = 3 s, idling the main looper so the handler's callback can run.
		// Returns null if no reply came, and "" on failure.
		for (int i = 0; i < 100 && out[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				break;
			}
		}
		return out[0];
	}

	/** A new user, registered with the server's SMS code and logged in with its reply; an address (张三, 陆家嘴) if asked. */
	static void login(boolean addr) {
		// For example, the first login gives "1380000" + 1001 = "13800001001".
		String mobile = "1380000" + (1000 + ++sSeq);
		// The code must be requested before registering, so the server has one for this number.
		call(UrlUtils.SMS_GET, "mobile", mobile, "channel", "1", "sign", MD5.encrypt(mobile + "@1@SIGN_SALT_PLACEHOLDER"));
		String r = call(UrlUtils.SMS_REGISTER, "mobile", mobile, "pwd", MD5.encrypt("pw1234"), "login", "1",
				"smscode", ShopServer.smsCode(mobile), "inviter", "");
		// Logs in with the user value from the register reply, which was asked to log in ("login"
		// = "1").
		LocalUserInfo.login(RuntimeEnvironment.getApplication(), JSON.parseObject(r, BaseJsonMode.class).getValue());
		if (addr) addr();
	}

	static void addr() {
		call(UrlUtils.ADDR_ADD, "mobile", "13900000000", "receiver", "张三", "address", "世纪大道1号", "cityid", "20101");
	}

	/** Puts goods into the cart as the goods list does: (cid, productid, count) triples, as the server lists them. */
	static void cart(int... g) {
		for (int i = 0; i < g.length; i += 3) {
			// Only the first page of 10 is read. A product not on it is skipped without notice.
			String r = call(UrlUtils.GOODS_TYPE_LIST, "cid", g[i] + "", "index", "1", "size", "10");
			for (GoodsItem item : JSON.parseArray(JSON.parseObject(r).getString("list"), GoodsItem.class)) {
				if (item.getProductid() == g[i + 1]) {
					item.setBuyNum(g[i + 2]);
					ShopCarDataCache.getInstance().updateBuyNum(item);
				}
			}
		}
	}

	/** Places an order as checkout does (first address, date, time and pay way); its id. */
	static String order(String pids, int couponid) {
		// pids are "productid_count" pairs joined by commas, e.g. "101_2,571_1".
		call(UrlUtils.ORDER_TO_SHOPPINGCAR, "pids", pids, "source", "1", "sign", MD5.encrypt(pids + "@order_create"));
		// Takes the first address. Without one (login(false)) getJSONObject(0) fails.
		int addr = JSON.parseObject(call(UrlUtils.ADDR_MY_LIST)).getJSONArray("value").getJSONObject(0).getIntValue("id");
		String r = call(UrlUtils.ORDER_SUBMIT, "addressid", addr + "", "remark", "", "receipt_date", "1", "receipt_time", "1",
				"source", "1", "couponid", couponid + "", "paytype", "1", "sign", MD5.encrypt(addr + "@1@order_settle"));
		return JSON.parseObject(r).getJSONObject("data").getString("orderid");
	}

	/** The order as the server holds it. */
	static JSONObject server(String orderid) {
		return JSON.parseObject(call(UrlUtils.ORDER_DETAIL, "orderid", orderid)).getJSONObject("data");
	}

	/** Clicks the shown view under root whose text is text. */
	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) throw new AssertionError("no " + text + " in " + AppRun.texts(root));
		v.performClick();
		AppRun.waitForReplies();
	}

	private static View find(View root, String text) {
		// Hidden subtrees are not searched, so a hidden view with the same text is never tapped.
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
	}

	/** The on-screen row of the list at data index i (after its header). */
	static View row(ListView list, int i) {
		// getChildAt counts only on-screen children. Subtracting the first visible position maps
		// the data index to a child, which is null if that row is scrolled off.
		return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A finger dragging the view by dy pixels. */
	static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// 20 moves, 10 ms apart, each dy/20 further. For dy 600 that is 30 px per step.
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, y + dy, 0));
		AppRun.waitForReplies();
	}

	/** The payment stand-in, built from the Intent that from started; its answer goes back to from. */
	static void pay(Activity from) {
		// The payment screen must be the next activity started from from. Reading it also consumes
		// it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), intent.getComponent().getClassName());
		ShadowActivity wx = shadowOf(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get());
		shadowOf(from).receiveResult(intent, wx.getResultCode(), wx.getResultIntent());
		AppRun.waitForReplies();
	}

	/** Ends the run (AppRun.closeAll) and the paid answer. */
	static void logout() {
		AppRun.closeAll();
		// Restores the default pay answer, cancel.
		WXPayEntryActivity.sPayResult = "cancel";
	}
}
