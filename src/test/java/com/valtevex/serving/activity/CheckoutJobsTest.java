/*
 * Robolectric tests, on a 360×1800 dp screen configuration, for checking out the cart and paying
 * the new order. A checkout is reached from the cart tab or built directly from order-create data;
 * pickers for time, pay way, coupon and address hand their choices back; and submitting opens the
 * order's detail. Payment goes through WXPayEntryActivity, whose static sCharge and sPayResult let
 * a test read the charge and choose the outcome. OrderRun supplies login, cart, server calls and
 * payment, and each test logs out afterwards.
 */
package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.MD5;
import com.valtevex.serving.utils.SPUtils;
import com.valtevex.serving.utils.UrlUtils;
import com.valtevex.serving.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kankan.wheel.widget.WheelView;
import stubs.shopserver.ShopServer;

/** Checkout from the cart, and paying the new order (issue 9, jobs 1 and 2). */
@Config(qualifiers = "w360dp-h1800dp")
public class CheckoutJobsTest extends AppTest {
	@After
	public void tearDown() throws Exception {
		// Logs out after each test so no user carries into the next.
		OrderRun.logout();
	}

	/** The cart tab's checkout button: the checkout screen built from the Intent it sends. */
	private static CheckOutActivity checkout() {
		MainActivity main = AppRun.launch();
		main.findViewById(R.id.id_shoppingcar_tab).performClick();
		// Checkout sends a request before opening its screen, so replies are awaited before next()
		// looks for it.
		main.findViewById(R.id.id_view_checkout).performClick();
		AppRun.waitForReplies();
		return AppRun.next(main, CheckOutActivity.class);
	}

	private static void assertShows(android.app.Activity a, String... texts) {
		List<String> shown = AppRun.texts(a.getWindow().getDecorView());
		// containsAll ignores order; on failure the message lists every text shown.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(texts)));
	}

	@Test
	public void checkoutWithTimePayWayAndCouponPlacesTheOrder() {
		OrderRun.login(true);
		OrderRun.cart(57, 571, 1, 11, 101, 2);
		CheckOutActivity co = checkout();
		// Before any coupon the total is 75.0.
		assertShows(co, "张三", "上海市 浦东新区 陆家嘴 世纪大道1号", "请选择收货时间", "请选择优惠券", "实际付款: 75.0");

		co.findViewById(R.id.id_view_timepay).performClick();
		PayTimeActivity pt = AppRun.next(co, PayTimeActivity.class);
		WheelView dates = (WheelView) pt.findViewById(R.id.id_date_wheelview);
		// Drags the date wheel, then runs 50 frames of 20 ms, one second in all, calling
		// computeScroll each frame so the wheel settles on the next date, 明天.
		OrderRun.drag(dates, -300);
		for (int i = 0; i < 50; i++) { // the frames after the finger lifts: the wheel settles
			dates.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		}
		GridView ways = (GridView) pt.findViewById(R.id.id_pay_gridview);
		// Grid item 1 is 支付宝; the order later records it as pay_type 2.
		ways.performItemClick(ways.getChildAt(1), 1, 1);
		pt.findViewById(R.id.txt_save).performClick();
		AppRun.waitForReplies();
		assertShows(co, "收货时间:  明天  09:00-12:00", "支付方式:  支付宝  ");

		co.findViewById(R.id.id_view_coupon).performClick();
		CouponsSelActivity sel = AppRun.next(co, CouponsSelActivity.class);
		ListView coupons = (ListView) sel.findViewById(R.id.main_listview);
		// The first coupon, 满50减10, takes 10 off: 75.0 − 10 = 65.0.
		coupons.performItemClick(coupons.getChildAt(0), 0, 0);
		AppRun.waitForReplies();
		assertShows(co, "优惠券:  满50减10,  订单满50元可用", "实际付款: 65.0");

		co.findViewById(R.id.id_view_goods).performClick();
		assertShows(AppRun.next(co, MyGoodsListActivity.class), "上海青", "×2", "车厘子", "×1");

		co.findViewById(R.id.id_view_sure).performClick();
		AppRun.waitForReplies();
		OrderDetailActivity od = AppRun.next(co, OrderDetailActivity.class);
		OrderRun.pay(od);
		// Submitting and paying finishes the checkout and empties the cart.
		assertTrue(co.isFinishing());
		assertEquals(0, ShopCarDataCache.getInstance().getShopCarNum());
		// Two 上海青 and one 车厘子 make "共 3 件商品", and the total is the couponed 65.0.
		assertShows(od, "待付款", "收货时间:  明天  09:00-12:00", "共 3 件商品, 合计: ￥65.0");
		assertEquals(2, OrderRun.server(od.getIntent().getStringExtra("orderid")).getIntValue("pay_type"));
		// back from the order placed leads to the order list
		od.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.next(od, OrderListActivity.class);
	}

	@Test
	public void submitRefusesWithoutAddressOrTimeThenTakesTheAddressPicked() {
		// With false the user has no address yet, so checkout opens asking for one.
		OrderRun.login(false);
		OrderRun.cart(57, 571, 1);
		CheckOutActivity co = checkout();
		assertShows(co, "请选择收货地址");
		co.findViewById(R.id.id_view_sure).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		OrderRun.addr();
		co.findViewById(R.id.id_view_addrs).performClick();
		AddrListActivity addrs = AppRun.next(co, AddrListActivity.class);
		ListView rows = (ListView) addrs.findViewById(R.id.main_listview);
		// Position 1 skips the list's header; the id is the first address's.
		rows.performItemClick(OrderRun.row(rows, 0), 1, 0);
		AppRun.waitForReplies();
		assertShows(co, "张三", "上海市 浦东新区 陆家嘴 世纪大道1号");
		co.findViewById(R.id.id_view_sure).performClick();
		assertEquals("请选择收货时间", ShadowToast.getTextOfLatestToast());

		co.findViewById(R.id.id_view_timepay).performClick();
		// Saving without touching the wheels keeps their first entries, 今天 09:00-12:00.
		AppRun.next(co, PayTimeActivity.class).findViewById(R.id.txt_save).performClick();
		co.findViewById(R.id.id_view_sure).performClick();
		AppRun.waitForReplies();
		assertShows(AppRun.next(co, OrderDetailActivity.class), "张三", "上海市 浦东新区 陆家嘴 世纪大道1号",
				"收货时间:  今天  09:00-12:00", "共 1 件商品, 合计: ￥68.0");
	}

	@Test
	public void singleDateTimeAndPayWayNeedNoPickingAndAStoredPayWayBeyondThemIsDropped() {
		OrderRun.login(true);
		OrderRun.cart(57, 571, 1);
		String pids = ShopCarDataCache.getInstance().getAllPids();
		JSONObject content = JSON.parseObject(OrderRun.call(UrlUtils.ORDER_TO_SHOPPINGCAR, "pids", pids, "source", "1",
				"sign", MD5.encrypt(pids + "@order_create"))).getJSONObject("data");
		for (String k : new String[]{"receipt_date", "receipt_time", "pay_type"}) {
			// Cuts receipt_date, receipt_time and pay_type to their first entry each, so each has
			// a single choice.
			content.put(k, content.getJSONArray(k).subList(0, 1));
		}
		// Index 1 points past the single pay way left, so checkout must fall back to the only one,
		// 微信支付.
		SPUtils.put(RuntimeEnvironment.getApplication(), LocalUserInfo.suserid + "_pay_index", 1); // an earlier order's
		CheckOutActivity co = AppRun.build(CheckOutActivity.class, new Intent().putExtra("content", content.toJSONString()));
		// With one choice each, time and pay way are filled in without opening PayTimeActivity.
		assertShows(co, "收货时间:  今天  09:00-12:00", "支付方式:  微信支付  ");
		co.findViewById(R.id.id_view_sure).performClick();
		AppRun.waitForReplies();
		AppRun.next(co, OrderDetailActivity.class);
	}

	@Test
	public void payingTheNewOrderStaysUnpaidUntilPaid() {
		OrderRun.login(true);
		OrderRun.cart(57, 571, 1);
		CheckOutActivity co = checkout();
		co.findViewById(R.id.id_view_timepay).performClick();
		AppRun.next(co, PayTimeActivity.class).findViewById(R.id.txt_save).performClick();
		co.findViewById(R.id.id_view_sure).performClick();
		AppRun.waitForReplies();
		OrderDetailActivity od = AppRun.next(co, OrderDetailActivity.class);
		String id = od.getIntent().getStringExtra("orderid");
		OrderRun.pay(od); // the payment screen opens from the new order's detail, with its charge
		// The charge handed to payment names the new order, its 68.0 total and paytype 1.
		JSONObject charge = JSON.parseObject(WXPayEntryActivity.sCharge);
		assertEquals(id, charge.getString("orderid"));
		assertEquals(68.0, charge.getDoubleValue("amount"), 0);
		assertEquals(1, charge.getIntValue("paytype"));
		// Unless sPayResult is set, payment does not succeed, and the order stays 待付款 both on
		// screen and on the server.
		assertEquals("not paid (payment stand-in)", ShadowToast.getTextOfLatestToast());
		assertShows(od, "待付款", "去支付");
		assertEquals("待付款", OrderRun.server(id).getString("status_desc"));

		// The next payment reports success; once the server also marks the order paid, the detail
		// shows 待配送 and drops "去支付".
		WXPayEntryActivity.sPayResult = "success";
		OrderRun.tap(od.getWindow().getDecorView(), "去支付");
		OrderRun.tap(od.getWindow().getDecorView(), "微信支付");
		ShopServer.markPaid(id); // the billing service's word while the payment screen is open
		OrderRun.pay(od);
		assertShows(od, "待配送", "取消订单");
		assertFalse(AppRun.texts(od.getWindow().getDecorView()).contains("去支付"));
	}
}
