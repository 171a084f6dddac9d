package com.valtevex.serving.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valtevex.serving.AppTest;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.utils.MD5;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

public class ShopCarDataCacheTest extends AppTest {
	private final ShopCarDataCache mCache = ShopCarDataCache.getInstance();

	static GoodsItem goods(int pid, int cid, double price, int num) {
		GoodsItem item = new GoodsItem();
		item.setProductid(pid);
		item.setCid(cid);
		item.setPrice(price);
		item.setBuyNum(num);
		return item;
	}

	@After
	public void tearDown() {
		mCache.clear();
	}

	@Test
	public void totalsAndCountsPerSubCategory() {
		mCache.updateBuyNum(goods(1, 57, 2.5, 3));
		mCache.updateBuyNum(goods(2, 57, 10, 1));
		mCache.updateBuyNum(goods(3, 58, 1.2, 2));
		assertEquals(3, mCache.getShopCarNum());
		assertEquals(6, mCache.gettotalNum());
		assertEquals(4, mCache.getNumByCID(57));
		assertEquals(2, mCache.getNumByCID(58));
		assertEquals(0, mCache.getNumByCID(99));
		assertEquals("19.9", ShopCarDataCache.getFormatString(mCache.getSpend()));
		assertEquals("7.5", ShopCarDataCache.getSpend(3, 2.5));
	}

	@Test
	public void newItemsGoFirstAndZeroCountsLeave() {
		mCache.updateBuyNum(goods(1, 57, 1, 1));
		mCache.updateBuyNum(goods(2, 57, 1, 1));
		assertEquals(2, mCache.getItemByIndex(0).getProductid());
		mCache.updateBuyNum(goods(3, 57, 1, 0));
		assertEquals(2, mCache.getShopCarNum());
		mCache.updateBuyNum(goods(2, 57, 1, 5));
		assertEquals(6, mCache.gettotalNum());
		mCache.updateBuyNum(goods(2, 57, 1, 0));
		assertEquals(1, mCache.getShopCarNum());
		GoodsItem left = mCache.getItemByIndex(0);
		mCache.delItem(goods(1, 57, 1, 1));
		assertEquals(0, mCache.getShopCarNum());
		assertEquals(0, left.getBuyNum());
		assertNull(mCache.getItemByIndex(0));
	}

	@Test
	public void pidsStringAndSign() {
		assertNull(mCache.getAllPids());
		assertNull(mCache.getAllPidsMD5(null));
		mCache.updateBuyNum(goods(77, 57, 1, 2));
		mCache.updateBuyNum(goods(31295, 57, 1, 77));
		String pids = mCache.getAllPids();
		assertEquals("31295_77,77_2", pids);
		assertEquals(MD5.encrypt("31295_77,77_2@order_create"), mCache.getAllPidsMD5(pids));
		assertEquals("202cb962ac59075b964b07152d234b70", MD5.encrypt("123"));
	}

	@Test
	public void cartCountsReachShownItems() {
		GoodsItem shown = goods(5, 57, 1, 0);
		GoodsItem other = goods(6, 57, 1, 4);
		mCache.cache2View(Arrays.asList(shown, other));
		assertEquals(0, other.getBuyNum());
		mCache.updateBuyNum(goods(5, 57, 1, 3));
		shown.setUnit("kg");
		mCache.cache2View(Arrays.asList(shown));
		assertEquals(3, shown.getBuyNum());
		assertEquals("kg", mCache.getItemByIndex(0).getUnit());
	}
}
