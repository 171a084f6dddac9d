package com.valtevex.serving.fragment;

import static com.valtevex.serving.ShoppingRun.*;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A category page's rules: the first page of a sub-category comes back from the cache and paging goes on from it; the last sub-category's empty page wraps to the first. */
@Config(qualifiers = "h1600dp")
public class ShoppingSubDetailListTest extends AppTest {
	@Test
	public void cachedFirstPageGoesOnAndLastSubCategoryWraps() {
		MainActivity main = AppRun.launch();
		Fragment veg = category(main, 0);
		ListView subs = list(veg.getView(), R.id.subtype_listview), goods = list(veg.getView(), R.id.main_listview);
		loadMore(goods);
		tapRow(subs, "根茎");
		assertEquals(Arrays.asList("胡萝卜", "土豆", "有机山药"), titles(goods));
		tapRow(subs, "叶菜");
		assertEquals(10, rows(goods));
		loadMore(goods);
		assertEquals(12, rows(goods));

		tapRow(subs, "根茎");
		loadMore(goods);
		assertEquals("上海青", titles(goods).get(0));
		assertEquals(10, rows(goods));
	}

	@Test
	public void pullToRefreshShowsTheFirstPageAfresh() {
		MainActivity main = AppRun.launch();
		ListView goods = list(category(main, 0).getView(), R.id.main_listview);
		loadMore(goods);
		assertEquals(12, rows(goods));
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
			goods.onTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		AppRun.waitForReplies();
		assertEquals(10, rows(goods));
	}

	@Test
	public void aReplyForTheSubCategoryLeftIsNotAdded() {
		MainActivity main = AppRun.launch();
		Fragment veg = category(main, 0);
		ListView subs = list(veg.getView(), R.id.subtype_listview), goods = list(veg.getView(), R.id.main_listview);
		// the footer asks for page 2 of 叶菜; 根茎 is tapped before the reply
		View footer = goods.findViewById(R.id.xlistview_footer_hint_textview);
		while (footer.getParent() instanceof View && footer.getParent() != goods) {
			footer = (View) footer.getParent();
		}
		footer.performClick();
		tapRow(subs, "根茎");
		assertEquals(Arrays.asList("胡萝卜", "土豆", "有机山药"), titles(goods));
		assertEquals(3, rows(goods));
	}

	@Test
	public void pageViewBuiltAgainShowsItsGoods() {
		MainActivity main = AppRun.launch();
		Fragment veg = category(main, 0);
		rebuildView(tab(main, 0).getChildFragmentManager(), veg);
		assertEquals(Arrays.asList("叶菜", "根茎"), subs(veg));
		assertEquals(10, rows(list(veg.getView(), R.id.main_listview)));
	}
}
