/*
 * Robolectric tests for adding, listing, picking, modifying, deleting and defaulting addresses, as
 * a freshly registered user each time. login() registers a new mobile number directly against the
 * server URL in the "serving.server" system property. It keeps the user key in sUk for call() and
 * hands the same reply to LocalUserInfo, so the app and the setup requests act as one user.
 * Helpers open the list from the My tab, read rows as text, offset row indexes past the list's
 * header, tap popup menu entries, and drag wheel views with synthetic touch events.
 */
package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.MD5;
import com.valtevex.serving.utils.StartActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import stubs.shopserver.ShopServer;

/** The address jobs (issue 8), each as a logged-in user does it from the My tab or from checkout. */
public class AddressJobsTest extends AppTest {
	/**
	 * Row texts as rows() renders them: ZHANG ends with its row's "更多" label, while LI omits it so
	 * it can be matched with contains() or have the name swapped; callers append ", 更多" where the
	 * whole list is compared.
	 */
	static final String ZHANG = "张三, 13912345678, [默认] 上海市 浦东新区 陆家嘴 1号, 更多";
	static final String LI = "李四, 13912345678, 上海市 徐汇区 漕河泾 1号";
	/**
	 * Counts logins within the test JVM so each one registers a new number; the first gives
	 * "1380000" + "0001" = "13800000001", eleven digits, and "%04d" keeps that length up to 9999.
	 */
	private static int sSeq;
	/**
	 * Key of the user logged in last, sent as the "uk" header on every call().
	 */
	private static String sUk;

	/** A call to the stand-in server as the logged-in user (setup only). */
	static String call(String path) throws Exception {
		URLConnection c = new URL(System.getProperty("serving.server") + path).openConnection();
		c.setRequestProperty("uk", sUk);
		InputStream in = c.getInputStream();
		// The "\\A" delimiter makes the whole body a single token; an empty body makes next()
		// throw NoSuchElementException.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}

	@Before
	public void setUp() throws Exception {
		// Each test starts with a new user, so the server holds no addresses for it until addTwo()
		// or the UI adds some.
		login();
	}

	/** Registers a new user through the server with its sms code, and logs the app in with the reply. */
	static void login() throws Exception {
		// The sms send is signed with an MD5 of the mobile number and a fixed suffix, and
		// channel=1 matches the "@1@" part of that signed string.
		String mobile = "1380000" + String.format("%04d", ++sSeq), ch = "&mobile=" + mobile;
		call("/uc/sms/send?channel=1" + ch + "&sign=" + MD5.encrypt(mobile + "@1@SIGN_SALT_PLACEHOLDER"));
		// The reply's "value" field is itself a JSON string: its uKey goes to sUk, and the whole
		// string logs the app in, so app requests and call() carry the same key.
		String value = JSON.parseObject(call("/uc/passport/register?pwd=" + MD5.encrypt("pw") + ch + "&smscode="
				+ ShopServer.smsCode(mobile))).getString("value");
		sUk = JSON.parseObject(value).getString("uKey");
		LocalUserInfo.login(RuntimeEnvironment.getApplication(), value);
	}

	/** Adds 张三 (陆家嘴, the default) and 李四 (漕河泾) on the server. */
	static void addTwo() throws Exception {
		// Order matters: the list later shows 张三, added first, as the default and 李四 second. The
		// receiver names are URL-encoded as UTF-8.
		call("/uc/address/add?mobile=13912345678&address=1%E5%8F%B7&cityid=20101&receiver=" + URLEncoder.encode("张三", "UTF-8"));
		call("/uc/address/add?mobile=13912345678&address=1%E5%8F%B7&cityid=20202&receiver=" + URLEncoder.encode("李四", "UTF-8"));
	}

	/** Launches the app and taps the My tab's address row. */
	static AddrListActivity openList() {
		MainActivity main = AppRun.launch();
		main.findViewById(R.id.id_main_page_my_layout).performClick();
		main.findViewById(R.id.id_fragmentmine_rl_address_mgr).performClick();
		return AppRun.next(main, AddrListActivity.class);
	}

	static String rows(Activity list) {
		// The list's texts as a List's toString(), e.g. "[]" when the user has no addresses.
		return AppRun.texts(list.findViewById(R.id.main_listview)).toString();
	}

	static View row(Activity list, int i) {
		// Child 0 is the list's header row, so address i is child i + 1; only laid-out children
		// are returned.
		return ((ListView) list.findViewById(R.id.main_listview)).getChildAt(i + 1);
	}

	/** Taps address row i (after the list's header row). */
	static void tapRow(Activity list, int i) {
		ListView lv = (ListView) list.findViewById(R.id.main_listview);
		// Position and item id are shifted by one for the header, matching what a real tap on that
		// row reports.
		lv.performItemClick(row(list, i), i + 1, lv.getAdapter().getItemId(i + 1));
		AppRun.waitForReplies();
	}

	/** Taps entry i of the popup menu shown last. */
	static void tapMenu(int i) {
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.popList)).performItemClick(null, i, i);
		AppRun.waitForReplies();
	}

	/** Drags a wheel up by about a row and a half, as a finger does, and lets it settle over some frames. */
	static void drag(View wheel) {
		// Eight events 100 ms apart: down, six moves of one sixteenth of the height each, then up
		// at the last move's point. With a height of 320 the step is 20, and the finger goes from
		// y=160 to y=40.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, step = wheel.getHeight() / 16f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 7; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, x, y - Math.min(i, 6) * step, 0));
		}
		// Then 20 rounds of 50 ms looper time, one second in all, each drawing the whole window
		// into an offscreen 480×800 bitmap.
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			wheel.getRootView().draw(new Canvas(frame));
		}
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void listShowsAddressesWithDefaultMarked() throws Exception {
		addTwo();
		AddrListActivity list = openList();
		// Each row ends with its "更多" label, and the default row carries "[默认]".
		assertEquals("[" + ZHANG + ", " + LI + ", 更多]", rows(list));
		// Only the highlighted row has a plain ColorDrawable background of this colour; the others
		// do not use ColorDrawable at all.
		assertEquals(0xFFDFE0DD, ((ColorDrawable) row(list, 0).getBackground()).getColor());
		assertFalse(row(list, 1).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void pickerFromCheckoutHandsTheChoiceBack() throws Exception {
		addTwo();
		MainActivity main = AppRun.launch();
		String data = JSON.parseObject(call("/ms/order/create?source=1&pids=101_2,571_1&sign="
				+ MD5.encrypt("101_2,571_1@order_create"))).getString("data");
		// The order data the server returns for these products opens checkout, as the cart would.
		StartActivityUtils.startCheckOutActivity(main, data);
		CheckOutActivity checkout = AppRun.next(main, CheckOutActivity.class);
		checkout.findViewById(R.id.id_view_addrs).performClick();
		AddrListActivity picker = AppRun.next(checkout, AddrListActivity.class);
		// Picking 李四 finishes the picker and puts that address on the checkout screen.
		tapRow(picker, 1);
		assertTrue(picker.isFinishing());
		List<String> shown = AppRun.texts(checkout.findViewById(R.id.id_addr_detail));
		assertTrue(shown.toString(), shown.contains("李四") && shown.contains("上海市 徐汇区 漕河泾 1号"));
		// picked again, the list marks the row chosen last, not the default
		checkout.findViewById(R.id.id_view_addrs).performClick();
		picker = AppRun.next(checkout, AddrListActivity.class);
		assertTrue(row(picker, 1).getBackground() instanceof ColorDrawable);
		assertFalse(row(picker, 0).getBackground() instanceof ColorDrawable);
	}

	@Test
	public void addAddressOnTheWheels() {
		AddrListActivity list = openList();
		list.findViewById(R.id.txt_add_new_addr).performClick();
		AddrModifyActivity add = AppRun.next(list, AddrModifyActivity.class);
		type(add, R.id.et_username, "张三");
		type(add, R.id.et_phone, "13912345678");
		drag(add.findViewById(R.id.id_area_wheelview));
		drag(add.findViewById(R.id.id_subarea_wheelview));
		type(add, R.id.et_detail_addr, "1号");
		add.findViewById(R.id.txt_add_save_addr).performClick();
		AppRun.waitForReplies();
		assertTrue(add.isFinishing());
		// The only address is shown as the default.
		assertEquals("[张三, 13912345678, [默认] 上海市 徐汇区 漕河泾 1号, 更多]", rows(list));
	}

	@Test
	public void modifyFromDetailMenuShowsInListAndDetail() throws Exception {
		addTwo();
		AddrListActivity list = openList();
		tapRow(list, 1);
		AddrDetailActivity detail = AppRun.next(list, AddrDetailActivity.class);
		detail.findViewById(R.id.id_top_bar_text_right).performClick();
		// Entry 0 of the detail's top-right menu opens the modify screen.
		tapMenu(0);
		AddrModifyActivity modify = AppRun.next(detail, AddrModifyActivity.class);
		type(modify, R.id.et_username, "王五");
		modify.findViewById(R.id.txt_add_save_addr).performClick();
		AppRun.waitForReplies();
		assertTrue(modify.isFinishing());
		assertTrue(rows(list), rows(list).contains(LI.replace("李四", "王五")));
		// The detail screen underneath shows the new name too, not only the list.
		assertEquals("王五", ((EditText) detail.findViewById(R.id.et_username)).getText().toString());
	}

	@Test
	public void deleteFromRowMenu() throws Exception {
		addTwo();
		AddrListActivity list = openList();
		row(list, 1).findViewById(R.id.id_img_more).performClick();
		// Entry 1 of a row's "更多" menu deletes that row.
		tapMenu(1);
		assertEquals("地址已删除", ShadowToast.getTextOfLatestToast());
		assertEquals("[" + ZHANG + "]", rows(list));
	}

	@Test
	public void setDefaultFromDetail() throws Exception {
		addTwo();
		AddrListActivity list = openList();
		tapRow(list, 1);
		AddrDetailActivity detail = AppRun.next(list, AddrDetailActivity.class);
		// On a non-default address this button sets it as default and closes the detail screen.
		detail.findViewById(R.id.txt_add_save_addr).performClick();
		AppRun.waitForReplies();
		assertTrue(detail.isFinishing());
		assertTrue(rows(list), rows(list).contains("[默认] 上海市 徐汇区 漕河泾 1号"));
		assertFalse(rows(list), rows(list).contains("[默认] 上海市 浦东新区"));
	}

	@Test
	public void detailIsReadOnlyAndDeletesFromItsMenu() throws Exception {
		addTwo();
		AddrListActivity list = openList();
		tapRow(list, 0);
		AddrDetailActivity detail = AppRun.next(list, AddrDetailActivity.class);
		// the default address has no "set as default" button
		assertEquals("[地址详情, 张三, 13912345678, 所在地区, 上海市 浦东新区 陆家嘴, 1号]",
				AppRun.texts(detail.getWindow().getDecorView()).toString());
		assertFalse(detail.findViewById(R.id.et_username).isEnabled());
		detail.findViewById(R.id.id_top_bar_text_right).performClick();
		// Entry 1 of the detail menu deletes the default address, finishes the screen, and leaves
		// 李四 as the new default.
		tapMenu(1);
		assertTrue(detail.isFinishing());
		assertEquals("[李四, 13912345678, [默认] 上海市 徐汇区 漕河泾 1号, 更多]", rows(list));
	}
}
