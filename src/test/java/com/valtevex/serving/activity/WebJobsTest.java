/*
 * Exercises WebActivity as opened from the My tab's coupon entry, together with the bridge object
 * that is added to its WebView under the name javascriptinterface. The package-visible helpers
 * walk from MainActivity to the page and pull out its WebView, bridge and top bar;
 * ShoppingJobsTest and others may reuse them. The tests call the bridge methods directly, as the
 * page would, and drive the shadowed WebViewClient to imitate links, history and load errors.
 * setUp reuses UpdateJobsTest.newProcess so the static update and download state starts fresh, and
 * tearDown logs out so a login made in one test does not carry into the next.
 */
package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.logic.InJavaScriptLocalObj;
import com.valtevex.serving.ui.CommonTopBar;
import com.valtevex.serving.user.LocalUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** WebActivity from the My tab's coupon entry (config 1011), and the bridge its page calls. */
public class WebJobsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		UpdateJobsTest.newProcess();
	}

	@After
	public void tearDown() {
		LocalUserInfo.logout(RuntimeEnvironment.getApplication());
	}

	/**
	 * Opens the My tab first and then clicks its coupon entry. AppRun.next gives the WebActivity
	 * that this click started.
	 */
	static WebActivity openCouponPage(MainActivity main) {
		main.findViewById(R.id.id_main_page_my_layout).performClick();
		main.findViewById(R.id.id_fragment_getcoupons).performClick();
		return AppRun.next(main, WebActivity.class);
	}

	static WebView webView(WebActivity web) {
		// The id belongs to a PullToRefreshWebView wrapper. getRefreshableView gives the WebView
		// inside it, which holds both the bridge and the client.
		return ((PullToRefreshWebView) web.findViewById(R.id.id_web_activity_webView)).getRefreshableView();
	}

	/** What the page sees as window.javascriptinterface. */
	static InJavaScriptLocalObj bridge(WebActivity web) {
		// The shadow keeps each added JavaScript interface by name, so this returns null if the
		// activity added the bridge under another name.
		return (InJavaScriptLocalObj) shadowOf(webView(web)).getJavascriptInterface("javascriptinterface");
	}

	static CommonTopBar topBar(WebActivity web) {
		return (CommonTopBar) web.findViewById(R.id.id_activity_topbar);
	}

	static String toast() {
		// Toasts from the bridge carry a view that contains the app's R.id.message TextView, so
		// their text is read from that view and not with getTextOfLatestToast.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void couponEntryOpensItsPageWithTheBridge() {
		WebActivity web = openCouponPage(AppRun.launch());
		assertEquals("领优惠券", topBar(web).mMidTextView.getText().toString());
		assertEquals(sBase + "/html/coupon.html", shadowOf(webView(web)).getLastLoadedUrl());
		InJavaScriptLocalObj js = bridge(web);
		assertEquals("official", js.valtevexWeb2App_getChannel());
		// Closing through the bridge finishes the activity at once, with no confirmation step.
		js.valtevexWeb2App_close();
		assertTrue(web.isFinishing());
	}

	@Test
	public void bridgeCallsOfALoggedOutPage() {
		WebActivity web = openCouponPage(AppRun.launch());
		InJavaScriptLocalObj js = bridge(web);
		// With nobody logged in, a check that asks for login without a callback returns an empty
		// string, and getCurUserInfo returns null rather than an empty object.
		assertEquals("", js.valtevexWeb2App_LoginCheck("{\"need_login\":true,\"need_callback\":false}"));
		assertNull(js.valtevexWeb2App_getCurUserInfo());
		assertEquals("1.0", js.valtevexWeb2App_getAppVer());
		// The copy call puts the text in the first clip item and confirms with its own toast. That
		// toast is checked before the next bridge toast replaces it.
		js.valtevexWeb2App_copy("SPRING10");
		ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("SPRING10", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制", toast());
		js.valtevexWeb2App_showToast("领取成功");
		assertEquals("领取成功", toast());
		js.valtevexWeb2App_openLoginActivity();
		AppRun.next(web, LoginActivity.class);
	}

	@Test
	public void bridgeGivesTheLoggedInUser() {
		MainActivity main = AppRun.launch();
		// A user is registered through FeedbackJobsTest's helper before the page opens, so
		// LocalUserInfo already holds the key and id that the bridge passes on.
		FeedbackJobsTest.register(main, "13900000031");
		InJavaScriptLocalObj js = bridge(openCouponPage(main));
		// With need_callback true and a user logged in, LoginCheck returns JSON containing
		// success, ukey, userid and mobile. Each value is compared with LocalUserInfo's statics or
		// with the registered number.
		JSONObject login = JSON.parseObject(js.valtevexWeb2App_LoginCheck("{\"need_login\":false,\"need_callback\":true}"));
		assertTrue(login.getBooleanValue("success"));
		assertEquals(LocalUserInfo.suKey, login.getString("ukey"));
		assertEquals(LocalUserInfo.suserid, login.getLongValue("userid"));
		assertEquals("13900000031", login.getString("mobile"));
		assertEquals("13900000031", JSON.parseObject(js.valtevexWeb2App_getCurUserInfo()).getString("mobile"));
	}

	@Test
	public void topBarBackStepsThroughThePageHistoryThenCloses() {
		WebActivity web = openCouponPage(AppRun.launch());
		WebView view = webView(web);
		ShadowWebView engine = shadowOf(view);
		// The shadow adds nothing to history when a page loads, so each loaded URL is pushed by
		// hand. This gives the top bar's back button a step to go back to.
		engine.pushEntryToHistory(engine.getLastLoadedUrl()); // the first page has loaded
		// A true result means the app's client handled the link itself, here by loading it in the
		// same WebView.
		assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(view, sBase + "/html/act.html")); // a link
		assertEquals(sBase + "/html/act.html", engine.getLastLoadedUrl());
		engine.pushEntryToHistory(engine.getLastLoadedUrl());
		// The first click finds an earlier entry and calls goBack once. The shadow steps its
		// history back, so the second click finds no earlier page and finishes the activity.
		topBar(web).mLeftTextView.performClick();
		assertEquals(1, engine.getGoBackInvocations());
		assertFalse(web.isFinishing());
		topBar(web).mLeftTextView.performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void outsideLinkOpensInTheBrowserWithoutTheBridge() {
		WebActivity web = openCouponPage(AppRun.launch());
		WebView view = webView(web);
		// The client also claims a URL outside the app's pages, but the WebView keeps the coupon
		// page and an ACTION_VIEW intent sends the link to another app.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/a.html"));
		assertEquals(sBase + "/html/coupon.html", shadowOf(view).getLastLoadedUrl());
		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://elsewhere.example/a.html", browser.getDataString());
	}

	@Test
	public void failedLoadShowsTheErrorViewAndRetryReloads() {
		WebActivity web = openCouponPage(AppRun.launch());
		WebView view = webView(web);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The error is reported before the page-finished callback, as in a real failed load, and
		// the error layout is checked only after both callbacks have run.
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", sBase + "/html/coupon.html");
		client.onPageFinished(view, sBase + "/html/coupon.html");
		View error = web.findViewById(R.id.id_web_activity_error_layout);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals("页面加载失败，点击重试", ((TextView) web.findViewById(R.id.erro_retry)).getText().toString());
		// Retry hides the error layout and calls reload exactly once on the same WebView instead
		// of loading the URL again.
		web.findViewById(R.id.erro_retry).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(1, shadowOf(view).getReloadInvocations());
	}
}
