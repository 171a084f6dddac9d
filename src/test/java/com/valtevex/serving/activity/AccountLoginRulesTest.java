/*
 * Robolectric tests that drive the login and register screens through the type, click, fill and
 * texts helpers from AccountJobsTest, then check the latest toast, the finishing state of each
 * screen and whether LocalUserInfo holds a valid user. Each screen is built with AppRun, and
 * replies are awaited before any assertion reads server-backed views.
 */
package com.valtevex.serving.activity;

import static com.valtevex.serving.activity.AccountJobsTest.click;
import static com.valtevex.serving.activity.AccountJobsTest.fill;
import static com.valtevex.serving.activity.AccountJobsTest.texts;
import static com.valtevex.serving.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.user.LocalUserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen's refusals, its register link, and the user key that requests carry. */
public class AccountLoginRulesTest extends AppTest {
	/**
	 * Builds the coupon list with no Intent and waits for its replies, so the returned screen
	 * already shows what the server sent for whichever user is logged in at that moment.
	 */
	static CouponsListActivity coupons() {
		CouponsListActivity c = AppRun.build(CouponsListActivity.class, null);
		AppRun.waitForReplies();
		return c;
	}

	@Test
	public void refusalsKeepTheScreen() {
		AccountJobsTest.signUp("13800000021", "pw");
		LoginActivity login = AppRun.build(LoginActivity.class, null);
		// "1380000002" has ten digits, one short of the eleven-digit number registered above, so
		// the phone check refuses it.
		type(login, R.id.et_login_username, "1380000002");
		type(login, R.id.et_login_password, "pw");
		click(login, R.id.txt_login_commit);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_username, "13800000021");
		// A lone space counts as no password, so this is refused with the same toast an empty
		// field would get.
		type(login, R.id.et_login_password, " ");
		click(login, R.id.txt_login_commit);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_password, "wrong");
		click(login, R.id.txt_login_commit);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		// Both must be false: after three refusals no user is stored and the login screen is still
		// open.
		assertFalse(LocalUserInfo.isUserInfoValid() || login.isFinishing());
	}

	@Test
	public void registeringFromLoginClosesIt() {
		LoginActivity login = AppRun.build(LoginActivity.class, null);
		// The register link opens RegisterActivity on top of the login screen; a successful
		// registration there logs the user in and also finishes this login screen.
		click(login, R.id.txt_register);
		fill(AppRun.next(login, RegisterActivity.class), "13800000022", "pw");
		assertTrue(LocalUserInfo.isUserInfoValid() && login.isFinishing());
	}

	@Test
	public void requestsCarryTheCurrentUserKey() {
		fill(AppRun.build(RegisterActivity.class, null), "13800000023", "pw");
		// Once registered, the coupon list shows the new user's coupon. After logout, a freshly
		// built list shows none and asks for a login, so every request takes the key current at
		// the time it is made.
		assertTrue(texts(coupons()).contains("满50减10"));
		LocalUserInfo.logout(RuntimeEnvironment.getApplication());
		assertFalse(texts(coupons()).contains("满50减10"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
