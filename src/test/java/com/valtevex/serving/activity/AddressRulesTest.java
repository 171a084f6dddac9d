/*
 * Robolectric tests for the address screens' refusals and failure paths: local field checks,
 * server refusals, network failures with the server stopped, pull-to-refresh and the row menu's
 * modify entry. Each test logs in a new user through AddressJobsTest.login() and reuses that
 * class's list and menu helpers. Server state is changed behind the app's back with
 * AddressJobsTest.call to reach the server's own refusals.
 */
package com.valtevex.serving.activity;

import static com.valtevex.serving.activity.AddressJobsTest.addTwo;
import static com.valtevex.serving.activity.AddressJobsTest.openList;
import static com.valtevex.serving.activity.AddressJobsTest.row;
import static com.valtevex.serving.activity.AddressJobsTest.rows;
import static com.valtevex.serving.activity.AddressJobsTest.tapMenu;
import static com.valtevex.serving.activity.AddressJobsTest.tapRow;
import static com.valtevex.serving.activity.AddressJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.logic.AddrDateCache;
import com.valtevex.serving.model.AreaItem;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.shopserver.ShopServer;

/** The rules and error paths the address jobs rest on: refusals, failures, refresh and the row menu. */
public class AddressRulesTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		AddressJobsTest.login();
	}

	/**
	 * Taps save, waits for replies and returns the latest toast; if save shows no new toast, this
	 * is an earlier toast's text.
	 */
	static String save(AddrModifyActivity modify) {
		modify.findViewById(R.id.txt_add_save_addr).performClick();
		AppRun.waitForReplies();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void saveRefusesMissingFieldsInOrder() {
		AddrListActivity list = openList();
		list.findViewById(R.id.txt_add_new_addr).performClick();
		AddrModifyActivity add = AppRun.next(list, AddrModifyActivity.class);
		// Fields are checked in a fixed order, name, then phone, then detail; each refusal names
		// only the first missing field.
		assertEquals("请填写收货人姓名", save(add));
		type(add, R.id.et_username, "张三");
		assertEquals("请填写手机号码", save(add));
		type(add, R.id.et_phone, "13912345678");
		assertEquals("请填写详细地址", save(add));
		// without the area list (its request failed) no area can be chosen
		List<AreaItem> areas = AddrDateCache.getInstance().getAreaItemlist();
		// The cache is emptied only while the second add screen is built, then restored at once,
		// so that screen starts with no areas and later screens get the real list.
		AddrDateCache.getInstance().setAreaItemlist(null);
		list.findViewById(R.id.txt_add_new_addr).performClick();
		AddrModifyActivity noArea = AppRun.next(list, AddrModifyActivity.class);
		AddrDateCache.getInstance().setAreaItemlist(areas);
		type(noArea, R.id.et_username, "张三");
		type(noArea, R.id.et_phone, "13912345678");
		type(noArea, R.id.et_detail_addr, "1号");
		assertEquals("请选择所在地区", save(noArea));
		assertFalse(add.isFinishing() || noArea.isFinishing());
		// No refusal saved anything, so the list is still empty.
		assertEquals("[]", rows(list));
	}

	@Test
	public void serverRefusalsShowItsMessageAndKeepTheScreen() throws Exception {
		addTwo();
		AddrListActivity list = openList();
		list.findViewById(R.id.txt_add_new_addr).performClick();
		AddrModifyActivity add = AppRun.next(list, AddrModifyActivity.class);
		type(add, R.id.et_username, "王五");
		// "12345" passes the screen's own checks and reaches the server, whose message is shown.
		type(add, R.id.et_phone, "12345");
		type(add, R.id.et_detail_addr, "2号");
		assertEquals("手机号格式错误", save(add));
		assertFalse(add.isFinishing());
		tapRow(list, 1);
		AddrDetailActivity detail = AppRun.next(list, AddrDetailActivity.class);
		// Deletes 李四 on the server while its detail screen stays open, so setting it as default
		// and deleting it both get the server's "地址不存在".
		AddressJobsTest.call("/uc/address/del?id=" + AddrDateCache.getInstance().getItemByIndex(1).getId());
		detail.findViewById(R.id.txt_add_save_addr).performClick();
		AppRun.waitForReplies();
		assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
		// Clears the toasts so the next assertion proves the delete produced its own message.
		ShadowToast.reset();
		detail.findViewById(R.id.id_top_bar_text_right).performClick();
		tapMenu(1);
		assertEquals("地址不存在", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void networkFailuresShowTheirToasts() throws Exception {
		addTwo();
		AddrListActivity list = openList();
		tapRow(list, 1);
		AddrDetailActivity detail = AppRun.next(list, AddrDetailActivity.class);
		detail.findViewById(R.id.id_top_bar_text_right).performClick();
		tapMenu(0);
		AddrModifyActivity modify = AppRun.next(detail, AddrModifyActivity.class);
		// With the server stopped, save, set-default, delete and refresh are all tried; finally
		// restarts it even if a step throws, so later tests have a server.
		ShopServer.stop();
		try {
			modify.findViewById(R.id.txt_add_save_addr).performClick();
			detail.findViewById(R.id.txt_add_save_addr).performClick();
			detail.findViewById(R.id.id_top_bar_text_right).performClick();
			tapMenu(1);
			pullDown(list);
			for (int i = 0; i < 4; i++) { // the client retries a refused connection for some seconds
				AppRun.waitForReplies();
			}
		} finally {
			AppRun.startServer();
		}
		// showedToast checks that each message appeared at some point, in any order.
		for (String s : new String[]{"保存地址失败", "设置默认地址失败", "删除地址失败", "获取地址列表失败"}) {
			assertTrue(s, ShadowToast.showedToast(s));
		}
		assertFalse(modify.isFinishing() || detail.isFinishing());
	}

	/** Pulls the address list down from its top and lets go. */
	static void pullDown(AddrListActivity a) {
		View list = a.findViewById(R.id.main_listview);
		long t = SystemClock.uptimeMillis();
		// Ten events 50 ms apart at x=100: down at y=10, moves 40 px at a time to y=330 at i=8,
		// and up at that same point.
		for (int i = 0; i <= 9; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, 10 + Math.min(i, 8) * 40, 0));
		}
	}

	@Test
	public void pullDownReloadsTheList() throws Exception {
		AddrListActivity list = openList();
		// The list is loaded once, so addresses added later appear only after the pull.
		assertEquals("[]", rows(list));
		addTwo();
		pullDown(list);
		AppRun.waitForReplies();
		assertTrue(rows(list), rows(list).contains(AddressJobsTest.LI));
	}

	@Test
	public void rowMenuModifiesThatRowOnItsStoredArea() throws Exception {
		addTwo();
		AddrListActivity list = openList();
		row(list, 1).findViewById(R.id.id_img_more).performClick();
		tapMenu(0);
		AddrModifyActivity modify = AppRun.next(list, AddrModifyActivity.class);
		// The row menu opens the modify screen filled from 李四's stored area, with both wheels at
		// index 1 rather than at their first entries.
		assertEquals("[修改地址, 李四, 13912345678, 所在地区, 徐汇区 漕河泾, 1号, 保存]",
				AppRun.texts(modify.getWindow().getDecorView()).toString());
		assertEquals(1, ((WheelView) modify.findViewById(R.id.id_area_wheelview)).getCurrentItem());
		assertEquals(1, ((WheelView) modify.findViewById(R.id.id_subarea_wheelview)).getCurrentItem());
	}
}
