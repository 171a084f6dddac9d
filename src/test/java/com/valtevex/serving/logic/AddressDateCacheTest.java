package com.valtevex.serving.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.valtevex.serving.model.AddrItem;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** AddrDateCache's rules for the default address and for lookups that miss. */
public class AddressDateCacheTest {
	private final AddrDateCache mCache = AddrDateCache.getInstance();

	@After
	public void tearDown() {
		mCache.clear();
	}

	static List<AddrItem> addrs(int defaultIndex) {
		List<AddrItem> l = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			AddrItem a = new AddrItem();
			a.setId(10 + i);
			a.setIsdefault(i == defaultIndex ? 1 : 0);
			l.add(a);
		}
		return l;
	}

	@Test
	public void firstAddressIsDefaultOnlyWhenNoneIsMarked() {
		mCache.setAddrItemlist(addrs(-1));
		assertEquals(0, mCache.getDefaultItemIndex());
		assertSame(mCache.getItemByIndex(0), mCache.getDefaultItem());
		mCache.setAddrItemlist(addrs(2));
		assertEquals(2, mCache.getDefaultItemIndex());
		assertEquals(0, mCache.getItemByIndex(0).getIsdefault());
		assertSame(mCache.getItemByIndex(2), mCache.getItemById(12));
	}

	@Test
	public void lookupsThatMissFindNothing() {
		mCache.setAddrItemlist(addrs(1));
		assertNull(mCache.getItemByIndex(3));
		assertNull(mCache.getItemByIndex(-1));
		assertNull(mCache.getItemById(13));
		mCache.clear();
		assertEquals(-1, mCache.getDefaultItemIndex());
		assertNull(mCache.getDefaultItem());
	}
}
