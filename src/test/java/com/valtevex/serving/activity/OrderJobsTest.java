/*
 * Exercises the order screens reached from the My tab against the test shop server. Each test logs
 * in a fresh user through OrderRun, places orders directly on the server and changes their state
 * with ShopServer. It then opens the order list, detail, return or coupon screen and checks the
 * texts and buttons shown. Each screen is built from the Intent the previous one started, so a
 * change made on one screen is checked on another that is still open. The tall-screen qualifier
 * keeps the rows laid out, since rows are read as the ListView's attached children. After each
 * test the screens are closed and the pay answer is reset to cancel.
 */
package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.shopserver.ShopServer;

/** The order list and detail, cancel, pay again, buy again, return goods and my coupons (issue 9, jobs 3-9). */
@Config(qualifiers = "w360dp-h1800dp")
public class OrderJobsTest extends AppTest {
	/**
	 * Set by the first open of a test; JUnit makes a new instance per test, so it starts out null.
	 */
	private MainActivity mMain;

	@After
	public void tearDown() throws Exception {
		OrderRun.logout();
	}

	/** The "my" tab's entry (order list or coupons), the screen built from the Intent it sends. */
	private <T extends Activity> T open(int entry, Class<T> cls) {
		// The main screen is launched and switched to the My tab only once per test, so later
		// calls just click the entry again.
		if (mMain == null) {
			mMain = AppRun.launch();
			mMain.findViewById(R.id.id_my_tab).performClick();
		}
		mMain.findViewById(entry).performClick();
		return AppRun.next(mMain, cls);
	}

	private static List<String> shown(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	private static List<String> row(OrderListActivity ol, int i) {
		return AppRun.texts(OrderRun.row((ListView) ol.findViewById(R.id.main_listview), i));
	}

	private static void has(List<String> texts, String... want) {
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(want)));
	}

	private static void hasNot(List<String> texts, String... unwanted) {
		for (String s : unwanted) assertFalse(texts.toString(), texts.contains(s));
	}

	private static OrderDetailActivity detail(OrderListActivity ol, int i) {
		OrderRun.row((ListView) ol.findViewById(R.id.main_listview), i).performClick();
		return AppRun.next(ol, OrderDetailActivity.class);
	}

	/** The confirmation dialog shown last: its message, then a tap on button. */
	private static void confirm(String message, int button) {
		// Reads whichever alert dialog was created last, so it must be called right after the tap
		// that shows the confirmation.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage());
		d.getButton(button).performClick();
		AppRun.waitForReplies();
	}

	@Test
	public void orderListPagesRefreshesAndShowsButtonsByFlags() {
		OrderRun.login(true);
		String last = null;
		// Eleven orders of product 101, with counts 1 to 11. The last one (11 × 3.5 = 38.5) is
		// then paid and delivered, and it heads the list as finished.
		for (int i = 1; i <= 11; i++) last = OrderRun.order("101_" + i, 0);
		ShopServer.markPaid(last);
		ShopServer.markDelivered(last);
		OrderListActivity ol = open(R.id.id_fragmentmine_rl_order, OrderListActivity.class);
		ListView list = (ListView) ol.findViewById(R.id.main_listview);
		assertEquals(12, list.getCount()); // header, page 1, footer
		has(row(ol, 0), "订单号:  " + last, "已完成", "共 11 件商品, 合计: ￥ 38.5", "退换货", "再次购买");
		hasNot(row(ol, 0), "取消订单", "去支付");
		// Row 1 is the tenth order, still unpaid: 10 × 3.5 = 35.0, with cancel and pay buttons but
		// no return or buy-again.
		has(row(ol, 1), "待付款", "共 10 件商品, 合计: ￥ 35.0", "取消订单", "去支付");
		hasNot(row(ol, 1), "退换货", "再次购买");

		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // the footer: load more
		AppRun.waitForReplies();
		// Pages hold ten orders, so the eleventh arrives alone on page 2: 12 + 1 = 13.
		assertEquals(13, list.getCount());
		OrderRun.drag(list, 600); // pull to refresh: page 1 again
		assertEquals(12, list.getCount());
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick(); // and page 2 again
		AppRun.waitForReplies();
		assertEquals(13, list.getCount());
	}

	@Test
	public void emptyOrderAndCouponListsShowTheirEmptyViews() {
		OrderRun.login(true);
		has(shown(open(R.id.id_fragmentmine_rl_order, OrderListActivity.class)), "我的订单", "暂无订单");
		// the server restarts and forgets the session: its refusal leaves my coupons empty
		ShopServer.stop();
		// The restarted server holds no session, so the coupon request is refused; the order list
		// had already been loaded before the restart.
		AppRun.startServer();
		has(shown(open(R.id.id_fragmentmine_rl_coupons, CouponsListActivity.class)), "我的优惠券", "暂无优惠券");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderDetailShowsTheOrder() {
		OrderRun.login(true);
		// Coupon 1 takes 10 off this order's 75.0 (2 × 3.5 + 68.0), giving 65.0.
		// myCouponsListTheirStatus shows that coupon as used.
		String id = OrderRun.order("101_2,571_1", 1);
		List<String> od = shown(detail(open(R.id.id_fragmentmine_rl_order, OrderListActivity.class), 0));
		assertEquals(od.toString(), 3, Collections.frequency(od, "待付款")); // the order's status and each line's
		has(od, "订单号:  " + id, "待付款", "张三", "13900000000", "上海市 浦东新区 陆家嘴 世纪大道1号",
				"收货时间:  今天  09:00-12:00", "上海青", "× 2", "3.5元", "已购买   ×2", "车厘子", "× 1", "68.0元",
				"共 3 件商品, 合计: ￥65.0", "取消订单", "去支付");
	}

	@Test
	public void cancelFromTheListShowsItCancelledInListAndDetail() {
		OrderRun.login(true);
		OrderRun.order("101_2,571_1", 1);
		OrderListActivity ol = open(R.id.id_fragmentmine_rl_order, OrderListActivity.class);
		// The button is searched for only inside the first row's view, so a button of the same
		// text on another row cannot be hit.
		OrderRun.tap(OrderRun.row((ListView) ol.findViewById(R.id.main_listview), 0), "取消订单");
		confirm("确认要取消订单吗？", DialogInterface.BUTTON_POSITIVE);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// Checked on the same list screen, without reopening it.
		has(row(ol, 0), "已取消", "再次购买");
		hasNot(row(ol, 0), "取消订单", "去支付");
		List<String> detail = shown(detail(ol, 0));
		has(detail, "已取消", "再次购买");
		hasNot(detail, "取消订单");
	}

	@Test
	public void cancellingAPaidOrderWarnsOfTheRefundAndNoKeepsIt() {
		OrderRun.login(true);
		String id = OrderRun.order("203_2", 0);
		ShopServer.markPaid(id);
		OrderDetailActivity od = detail(open(R.id.id_fragmentmine_rl_order, OrderListActivity.class), 0);
		// A paid order gets the longer confirmation that mentions refunding the payment to the
		// original account.
		String warn = "确认要取消订单吗，若要取消则您的支付款项会再7个工作日之内退还给你的原支付账户中";
		OrderRun.tap(od.getWindow().getDecorView(), "取消订单");
		confirm(warn, DialogInterface.BUTTON_NEGATIVE);
		// Declining leaves the order untouched on the server, still awaiting delivery.
		assertEquals("待配送", OrderRun.server(id).getString("status_desc"));
		OrderRun.tap(od.getWindow().getDecorView(), "取消订单");
		confirm(warn, DialogInterface.BUTTON_POSITIVE);
		has(shown(od), "已取消");
	}

	@Test
	public void payAgainFromTheListWithThePayWayPicked() {
		OrderRun.login(true);
		String id = OrderRun.order("203_2", 0);
		OrderListActivity ol = open(R.id.id_fragmentmine_rl_order, OrderListActivity.class);
		OrderRun.tap(OrderRun.row((ListView) ol.findViewById(R.id.main_listview), 0), "去支付");
		// Paying from the list first asks for a pay way, listing both ways and a cancel choice.
		has(shown(ol), "请选择支付方式", "微信支付", "支付宝", "取消");
		OrderRun.tap(ol.getWindow().getDecorView(), "支付宝");
		OrderRun.pay(ol);
		JSONObject charge = JSON.parseObject(WXPayEntryActivity.sCharge); // re-priced with the pay way picked
		assertEquals(id, charge.getString("orderid"));
		// The charge carries pay type 2 for the way tapped, not the 1 that OrderRun.order places
		// every order with, and the server keeps the new type.
		assertEquals(2, charge.getIntValue("paytype"));
		assertEquals("not paid (payment stand-in)", ShadowToast.getTextOfLatestToast());
		assertEquals(2, OrderRun.server(id).getIntValue("pay_type"));
		has(row(ol, 0), "待付款", "去支付");

		// The payment screen now answers success, and logout puts it back to cancel. The order is
		// marked paid on the server before the answer comes back, so the reloaded row shows it
		// awaiting delivery.
		WXPayEntryActivity.sPayResult = "success";
		OrderRun.tap(OrderRun.row((ListView) ol.findViewById(R.id.main_listview), 0), "去支付");
		OrderRun.tap(ol.getWindow().getDecorView(), "微信支付");
		ShopServer.markPaid(id);
		OrderRun.pay(ol);
		has(row(ol, 0), "待配送");
		hasNot(row(ol, 0), "去支付");
	}

	@Test
	public void buyAgainPutsTheGoodsBackAndChecksOut() {
		OrderRun.login(true);
		ShopServer.markPaid(OrderRun.order("101_2,571_1", 0));
		// A different item sits in the cart beforehand; the pids check shows that buy again leaves
		// only the order's goods in it.
		OrderRun.cart(21, 203, 1);
		OrderListActivity ol = open(R.id.id_fragmentmine_rl_order, OrderListActivity.class);
		OrderRun.tap(OrderRun.row((ListView) ol.findViewById(R.id.main_listview), 0), "再次购买");
		assertEquals("101_2,571_1", ShopCarDataCache.getInstance().getAllPids());
		// 75.0 is the order's full price, 2 × 3.5 + 68.0, with no coupon.
		has(shown(AppRun.next(ol, CheckOutActivity.class)), "张三", "实际付款: 75.0");
	}

	@Test
	public void returnScreenOfAnUnknownOrderShowsTheRefusal() {
		OrderRun.login(false);
		// Order id 0 does not exist on the server, so the return screen's request is refused and
		// the refusal appears as a toast.
		AppRun.build(ReturnGoodsActivity.class, new Intent().putExtra("orderid", "0"));
		AppRun.waitForReplies();
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
	}

	/** The number picked on row i of the return screen, after a tap on its view id (times). */
	private static String pick(ReturnGoodsActivity rg, int i, int id, int times) {
		ListView goods = (ListView) rg.findViewById(R.id.main_listview);
		// After each tap the main looper is idled so the row shows the new count before the next
		// tap or the final read.
		for (int n = 0; n < times; n++) {
			OrderRun.row(goods, i).findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((TextView) OrderRun.row(goods, i).findViewById(R.id.id_goods_num)).getText().toString();
	}

	@Test
	public void returnGoodsWithinReturnableCounts() {
		OrderRun.login(true);
		String id = OrderRun.order("101_2,571_1", 0);
		ShopServer.markPaid(id);
		ShopServer.markDelivered(id);
		OrderListActivity ol = open(R.id.id_fragmentmine_rl_order, OrderListActivity.class);
		OrderDetailActivity od = detail(ol, 0);
		OrderRun.tap(od.getWindow().getDecorView(), "退换货");
		ReturnGoodsActivity rg = AppRun.next(od, ReturnGoodsActivity.class);
		has(shown(rg), "订单号:  " + id, "上海青 ×2", "已购买   ×2\r\n可退换   ×2");
		// Three taps on add still show 2, because the pick is capped at the returnable count of 2;
		// reduce then add move it 2 → 1 → 2.
		assertEquals("2", pick(rg, 0, R.id.id_im_add, 3));
		assertEquals("1", pick(rg, 0, R.id.id_im_reduce, 1));
		assertEquals("2", pick(rg, 0, R.id.id_im_add, 1));
		// Chooses return instead of the exchange the screen starts with, then confirms.
		rg.findViewById(R.id.id_return_goods).performClick();
		rg.findViewById(R.id.sure).performClick();
		AppRun.waitForReplies();
		assertEquals("退换货申请已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(rg.isFinishing());
		// After the return screen finishes, the detail left open behind it is refreshed. The first
		// line shows both units returned, and the second line still has one returnable.
		has(shown(od), "退换货中", "已购买   ×2\r\n已退货   ×2", "已购买   ×1\r\n可退换   ×1");
		has(row(ol, 0), "退换货中");

		OrderRun.tap(od.getWindow().getDecorView(), "退换货");
		// Reopening the return screen marks the first line fully handled while the second keeps
		// its one.
		has(shown(AppRun.next(od, ReturnGoodsActivity.class)), "已全部退换", "已购买   ×1\r\n可退换   ×1");
	}

	@Test
	public void returnNeedsGoodsPickedAndAnExchangeListsANewOrder() {
		OrderRun.login(true);
		String id = OrderRun.order("203_2", 0);
		ShopServer.markPaid(id);
		ShopServer.markDelivered(id);
		OrderListActivity ol = open(R.id.id_fragmentmine_rl_order, OrderListActivity.class);
		OrderRun.tap(OrderRun.row((ListView) ol.findViewById(R.id.main_listview), 0), "退换货");
		ReturnGoodsActivity rg = AppRun.next(ol, ReturnGoodsActivity.class);
		rg.findViewById(R.id.sure).performClick();
		// Confirming with nothing picked is refused with a toast.
		assertEquals("请选择要退换的商品", ShadowToast.getTextOfLatestToast());
		pick(rg, 0, R.id.id_im_add, 1);
		rg.findViewById(R.id.sure).performClick(); // exchange, the screen's default
		AppRun.waitForReplies();
		assertEquals("退换货申请已提交", ShadowToast.getTextOfLatestToast());
		// An exchange creates a new order at the top, titled with the exchange suffix and awaiting
		// delivery, one item at 0.0. The original order moves to row 1 with its return in
		// progress.
		assertTrue(row(ol, 0).toString(), row(ol, 0).get(0).endsWith("  (换货)"));
		has(row(ol, 0), "待配送", "共 1 件商品, 合计: ￥ 0.0");
		has(row(ol, 1), "订单号:  " + id, "退换货中");
	}

	@Test
	public void myCouponsListTheirStatus() {
		OrderRun.login(true);
		// Ordering with coupon 1 uses it, so the list shows that coupon as used and the other as
		// unused.
		OrderRun.order("101_2,571_1", 1);
		has(shown(open(R.id.id_fragmentmine_rl_coupons, CouponsListActivity.class)), "我的优惠券",
				"满50减10", "已使用", "订单满50元可用", "满100减25", "未使用", "订单满100元可用");
	}
}
