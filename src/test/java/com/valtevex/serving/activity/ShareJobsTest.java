/*
 * Checks the page's share call through the JavaScript bridge. The page's JSON item is handed to
 * the share sheet, whose last instance OnekeyShare.sLast records. The test then reads back the
 * parameters the sheet received. A share item without a link must build no sheet at all.
 */
package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.logic.InJavaScriptLocalObj;

import org.junit.Before;
import org.junit.Test;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** A page shares through the bridge: ShareUtils hands the item to the share sheet. */
public class ShareJobsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		UpdateJobsTest.newProcess();
		// Cleared so the no-link test can tell that no sheet was built during it.
		OnekeyShare.sLast = null;
	}

	private static String share(String link) {
		// Builds the bridge's share JSON; the link key is left out entirely when link is null.
		return "{\"img_url\":\"" + sBase + "/img/float.png\",\"share_content\":\"新人领券\",\"share_title\":\"领优惠券\""
				+ (link == null ? "" : ",\"share_link\":\"" + link + "\"") + "}";
	}

	@Test
	public void pageSharesItsItem() {
		InJavaScriptLocalObj js = WebJobsTest.bridge(WebJobsTest.openCouponPage(AppRun.launch()));
		String link = sBase + "/html/coupon.html";
		js.valtevexWeb2App_share(share(link));
		AppRun.waitForReplies();
		OnekeyShare sheet = OnekeyShare.sLast;
		assertEquals("领优惠券", sheet.params.get("title"));
		assertEquals(link, sheet.params.get("url"));
		assertEquals(sBase + "/img/float.png", sheet.params.get("imageUrl"));
		// The sheet's text is the content followed directly by the link.
		assertEquals("新人领券" + link, sheet.params.get("text"));
		// WeChat gets a web page with no title, the title leading the text
		assertEquals("Wechat", sheet.platform.getName());
		assertEquals(Platform.SHARE_WEBPAGE, sheet.shareParams.shareType);
		assertNull(sheet.shareParams.title);
		assertEquals("领优惠券新人领券", sheet.shareParams.text);
		assertEquals("分享成功", WebJobsTest.toast());
	}

	@Test
	public void shareWithoutALinkShowsNothing() {
		InJavaScriptLocalObj js = WebJobsTest.bridge(WebJobsTest.openCouponPage(AppRun.launch()));
		js.valtevexWeb2App_share(share(null));
		AppRun.waitForReplies();
		assertNull(OnekeyShare.sLast);
	}
}
