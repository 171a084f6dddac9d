/*
 * Runs each account job as a user would, from the launcher against ShopServer: registering,
 * logging in from checkout, logging in when the address reply is empty, resetting a password,
 * logging out, and the My tab while logged out. The helpers type, click and fill drive screens by
 * view id, and click waits for replies after each tap so the next step sees the server's results.
 * signUp leaves an account on the server with nobody logged in, and call sets up server data
 * directly under a user key.
 */
package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.fragment.ShopCarFragment;
import com.valtevex.serving.logic.AddrDateCache;
import com.valtevex.serving.user.LocalUserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Scanner;

import stubs.shopserver.ShopServer;

/** The account jobs (issue 7), each as a user does it from the launcher against the stand-in server. */
public class AccountJobsTest extends AppTest {
	/**
	 * Only sets the text; typing starts no request, so there is nothing to wait for.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Waiting lets the requests and tasks the tap started finish and their handlers run before
		// the test reads the screen.
		AppRun.waitForReplies();
	}

	static List<String> texts(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	/** On the register (or reset) screen: the phone, "get code", the code the server sent, the passwords, commit. */
	static void fill(RegisterActivity reg, String mobile, String pwd) {
		type(reg, R.id.et_login_username, mobile);
		click(reg, R.id.id_code_time);
		// The code is read from ShopServer only after the tap that asks for it.
		type(reg, R.id.et_register_chechnum, ShopServer.smsCode(mobile));
		type(reg, R.id.et_register_password, pwd);
		type(reg, R.id.et_register_password_sure, pwd);
		click(reg, R.id.txt_reigister_commit);
	}

	/** A user the server knows, registered on the app's screen, then logged out again; gives the user key. */
	static String signUp(String mobile, String pwd) {
		fill(AppRun.build(RegisterActivity.class, null), mobile, pwd);
		// The key is read before logout, so the test still gets it while starting logged out.
		String uk = LocalUserInfo.suKey;
		LocalUserInfo.logout(RuntimeEnvironment.getApplication());
		return uk;
	}

	/** A setup call to the stand-in server as the user uk. */
	static String call(String uk, String path) throws Exception {
		URLConnection c = new URL(sBase + path).openConnection();
		c.setRequestProperty("uk", uk);
		Scanner in = new Scanner(c.getInputStream(), "UTF-8");
		// With the \A delimiter next() returns the whole body as one token.
		String s = in.useDelimiter("\\A").next();
		in.close();
		return s;
	}

	/** Taps "+" n times on the goods row titled title, as a shopper does. */
	static boolean addToCart(View v, String title, int n) {
		// Children are searched first, so the match lands on the innermost view holding both the
		// title and the + button, the goods row, rather than on an outer group whose first title
		// belongs to another row; the first match stops the search, so only one row is clicked.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (addToCart(((ViewGroup) v).getChildAt(i), title, n)) {
					return true;
				}
			}
		}
		TextView t = (TextView) v.findViewById(R.id.id_goods_title);
		if (v.findViewById(R.id.id_im_add) == null || t == null || !title.equals(t.getText().toString())) {
			return false;
		}
		// The clicks run back to back with no wait; callers wait through click before reading
		// results.
		for (int i = 0; i < n; i++) {
			v.findViewById(R.id.id_im_add).performClick();
		}
		return true;
	}

	static View cartPage(MainActivity main) {
		// The cart page is found by type among the top-level fragments, not by its pager position.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ShopCarFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no cart page");
	}

	@Test
	public void registerFromMyTab() {
		MainActivity main = AppRun.launch();
		click(main, R.id.id_main_page_my_layout);
		click(main, R.id.id_fragment_register);
		RegisterActivity reg = AppRun.next(main, RegisterActivity.class);
		// The invitation field is filled before fill commits, so it is part of the registration.
		type(reg, R.id.ed_yaoqing_code, "13900000000");
		fill(reg, "13800000001", "abc123");
		assertEquals("注册成功，获赠2张优惠券", ShadowToast.getTextOfLatestToast());
		assertTrue(reg.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(LocalUserInfo.isUserInfoValid());
		List<String> my = texts(main);
		// The My tab on the main screen now shows the phone and the logout entry and no longer the
		// register entry.
		assertTrue(my.toString(), my.contains("13800000001") && my.contains("退出登录") && !my.contains("注册"));
	}

	@Test
	public void loginFromCartCheckout() throws Exception {
		String uk = signUp("13800000002", "pw2");
		// The address is added on the server under the new user key before launch, so the address
		// reload after login finds exactly one.
		call(uk, "/uc/address/add?receiver=Li&mobile=13800000002&address=1&cityid=20101");
		MainActivity main = AppRun.launch();
		assertTrue(addToCart(main.getWindow().getDecorView(), "上海青", 9));
		click(main, R.id.id_main_page_shoppingcar_layout);
		// Checking out while logged out leads to LoginActivity.
		click(main, R.id.id_view_checkout);
		LoginActivity login = AppRun.next(main, LoginActivity.class);
		type(login, R.id.et_login_username, "13800000002");
		type(login, R.id.et_login_password, "pw2");
		click(login, R.id.txt_login_commit);
		assertTrue(login.isFinishing());
		// MainActivity's LoginEvent reloads the addresses with the new user key
		assertEquals(1, AddrDateCache.getInstance().getAddrItemlist().size());
		// The second checkout, now logged in, opens CheckOutActivity instead.
		click(main, R.id.id_view_checkout);
		AppRun.next(main, CheckOutActivity.class);
		click(main, R.id.id_main_page_my_layout);
		assertTrue(texts(main).contains("13800000002"));
		// Each My-tab entry below opens its own screen now that a user is logged in; next consumes
		// each started intent in turn.
		click(main, R.id.id_fragmentmine_rl_coupons);
		assertTrue(texts(AppRun.next(main, CouponsListActivity.class)).contains("满100减25"));
		click(main, R.id.id_fragmentmine_rl_order);
		AppRun.next(main, OrderListActivity.class);
		click(main, R.id.id_fragmentmine_rl_address_mgr);
		AppRun.next(main, AddrListActivity.class);
	}

	@Test
	public void loginWhenTheAddressReplyIsEmpty() {
		signUp("13800000005", "pw5");
		AppRun.launch();
		LoginActivity login = AppRun.build(LoginActivity.class, null);
		type(login, R.id.et_login_username, "13800000005");
		type(login, R.id.et_login_password, "pw5");
		// The empty reply is armed after typing and before commit, so it hits the address request
		// made after the login.
		ShopServer.emptyReply("/uc/address/list");
		click(login, R.id.txt_login_commit); // MainActivity asks for the addresses, and the reply is empty
		// The login still completes and stays valid despite the empty address reply.
		assertTrue(login.isFinishing());
		assertTrue(LocalUserInfo.isUserInfoValid());
	}

	@Test
	public void forgottenPassword() {
		signUp("13800000003", "old");
		MainActivity main = AppRun.launch();
		click(main, R.id.id_main_page_my_layout);
		click(main, R.id.id_fragment_login);
		LoginActivity login = AppRun.next(main, LoginActivity.class);
		click(login, R.id.txt_findpwd);
		RegisterActivity reset = AppRun.next(login, RegisterActivity.class);
		// Opened from the login screen for a reset, the register screen hides the invitation row.
		assertEquals(View.GONE, reset.findViewById(R.id.user_yaoqing_ll).getVisibility());
		fill(reset, "13800000003", "new");
		assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());
		// Back on the login screen under the finished reset screen: the old password must now fail
		// and the new one succeed.
		type(login, R.id.et_login_username, "13800000003");
		type(login, R.id.et_login_password, "old");
		click(login, R.id.txt_login_commit);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(LocalUserInfo.isUserInfoValid());
		type(login, R.id.et_login_password, "new");
		click(login, R.id.txt_login_commit);
		assertTrue(LocalUserInfo.isUserInfoValid() && login.isFinishing());
	}

	@Test
	public void logoutFromMyTab() {
		// Unlike signUp this registers without logging out, so the launched app starts logged in.
		fill(AppRun.build(RegisterActivity.class, null), "13800000004", "pw4");
		MainActivity main = AppRun.launch();
		assertTrue(addToCart(main.getWindow().getDecorView(), "上海青", 1));
		View badge = main.findViewById(R.id.id_main_page_shoppingcar_layout).findViewById(R.id.id_shoppingcar_num_tab_tip);
		assertEquals(View.VISIBLE, badge.getVisibility());
		click(main, R.id.id_main_page_my_layout);
		assertTrue(texts(main).contains("13800000004"));
		click(main, R.id.id_fragment_exit);
		assertFalse(LocalUserInfo.isUserInfoValid());
		// Logging out also starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		List<String> my = texts(main);
		assertTrue(my.toString(), my.contains("登录") && my.contains("注册") && !my.contains("13800000004"));
		// ShopCarFragment and MainActivity show the cart emptied by the logout
		assertEquals(View.VISIBLE, cartPage(main).findViewById(R.id.id_view_nothing).getVisibility());
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void myTabLoggedOut() {
		MainActivity main = AppRun.launch();
		click(main, R.id.id_main_page_my_layout);
		List<String> my = texts(main);
		assertTrue(my.toString(), my.contains("登录") && my.contains("注册") && !my.contains("退出登录"));
		// Each of these entries leads to LoginActivity while logged out; next checks and consumes
		// the intent of each tap.
		for (int id : new int[]{R.id.id_fragmentmine_iv_headicon, R.id.id_fragmentmine_rl_order,
				R.id.id_fragmentmine_rl_coupons, R.id.id_fragmentmine_rl_address_mgr}) {
			click(main, id);
			AppRun.next(main, LoginActivity.class);
		}
		click(main, R.id.id_fragment_getcoupons);
		WebActivity page = AppRun.next(main, WebActivity.class);
		assertTrue(texts(page).contains("领优惠券"));
		// The web view's last loaded URL is checked against the test server's base URL.
		assertEquals(sBase + "/html/coupon.html", shadowOf(((com.handmark.pulltorefresh.library.PullToRefreshWebView) page
				.findViewById(R.id.id_web_activity_webView)).getRefreshableView()).getLastLoadedUrl());
		// The about and rules entries open WebActivity as well, each with its own title text.
		click(main, R.id.id_fragmentmine_rl_aboutme);
		assertTrue(texts(AppRun.next(main, WebActivity.class)).contains("关于我们"));
		click(main, R.id.id_fragmentmine_rl_rule);
		assertTrue(texts(AppRun.next(main, WebActivity.class)).contains("规则说明"));
	}
}
