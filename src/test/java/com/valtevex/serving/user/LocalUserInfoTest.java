package com.valtevex.serving.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valtevex.serving.AppTest;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.GoodsItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocalUserInfoTest extends AppTest {
	private static final String USER = "{\"userid\":12,\"ukey\":\"key12\",\"mobile\":\"13800000000\",\"count\":3}";

	@Test
	public void loginIsKeptAcrossRestartAndLogoutClearsIt() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(LocalUserInfo.isUserInfoValid());
		LocalUserInfo.login(context, USER);
		assertTrue(LocalUserInfo.isUserInfoValid());
		assertEquals("key12", LocalUserInfo.suKey);
		assertEquals(12, LocalUserInfo.suserid);
		assertEquals("13800000000", LocalUserInfo.smobile);

		// a new start reads the stored user back
		LocalUserInfo.suKey = null;
		LocalUserInfo.suserid = 0;
		LocalUserInfo.loadUserInfo(context, null);
		assertTrue(LocalUserInfo.isUserInfoValid());
		assertEquals(12, LocalUserInfo.getInstance().getUserInfo(context).getUserid());

		GoodsItem goods = new GoodsItem();
		goods.setProductid(1);
		goods.setBuyNum(1);
		ShopCarDataCache.getInstance().updateBuyNum(goods);
		LocalUserInfo.logout(context);
		assertFalse(LocalUserInfo.isUserInfoValid());
		assertEquals(0, ShopCarDataCache.getInstance().getShopCarNum());
		LocalUserInfo.loadUserInfo(context, null);
		assertFalse(LocalUserInfo.isUserInfoValid());
	}

	@Test
	public void brokenUserJsonLeavesNobodyLoggedIn() {
		LocalUserInfo.logout(RuntimeEnvironment.getApplication());
		LocalUserInfo.loadUserInfo(RuntimeEnvironment.getApplication(), "not json");
		assertFalse(LocalUserInfo.isUserInfoValid());
	}
}
