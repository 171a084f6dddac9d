/*
 * Walks the main shopping jobs as a user would from the launched MainActivity. ShoppingRun helpers
 * such as tab, category, list, tap, titles, count and badge find the views and read them. The
 * tests cover category tabs with sub-categories and paging, the plus and minus buttons, the cart
 * tab's total, delete and checkout rules, search with hot keywords and history, switching tabs by
 * tap and by swipe, the call button and the floating icon on the home tab. A cart change made in
 * one list is checked again in the other lists and in the badge, so they must all read the same
 * cart.
 */
package com.valtevex.serving.fragment;

import static com.valtevex.serving.ShoppingRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.activity.LoginActivity;
import com.valtevex.serving.activity.MainActivity;
import com.valtevex.serving.activity.SearchActivity;
import com.valtevex.serving.activity.WebActivity;
import com.valtevex.serving.ui.CommonTopBar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The shopping jobs as a user does them, from the launcher (a tall screen shows whole lists). */
@Config(qualifiers = "h1600dp")
public class ShoppingJobsTest extends AppTest {
	/** Opens main category pos by its tab in the strip. */
	static Fragment open(MainActivity main, String name, int pos) {
		// Clicks each touchable in the strip whose texts include name, then settles the pager so
		// that page is current before category(main, pos) is read. The caller must pass the pos
		// that matches the tab.
		View home = tab(main, 0).getView(), strip = home.findViewById(R.id.id_velegtable_list_tab);
		for (View v : strip.getTouchables()) {
			if (AppRun.texts(v).contains(name)) {
				v.performClick();
			}
		}
		settle((ViewPager) home.findViewById(R.id.id_velegtable_list_viewpager));
		return category(main, pos);
	}

	@Test
	public void browseCategoriesSubCategoriesAndPages() {
		MainActivity main = AppRun.launch();
		assertEquals(Arrays.asList("蔬菜", "水果", "肉蛋"),
				AppRun.texts(tab(main, 0).getView().findViewById(R.id.id_velegtable_list_tab)));
		Fragment fruit = open(main, "水果", 1);
		assertEquals(1, ((ViewPager) tab(main, 0).getView().findViewById(R.id.id_velegtable_list_viewpager)).getCurrentItem());
		ListView goods = list(fruit.getView(), R.id.main_listview);
		assertEquals(Arrays.asList("时令水果", "今日特价"), subs(fruit));
		assertTrue(titles(goods).contains("苹果"));
		tapRow(list(fruit.getView(), R.id.subtype_listview), "今日特价");
		// Choosing the second sub-category replaces the goods list with that sub-category's three
		// rows.
		assertEquals(Arrays.asList("车厘子", "有机蓝莓", "芒果"), titles(goods));

		Fragment veg = open(main, "蔬菜", 0);
		goods = list(veg.getView(), R.id.main_listview);
		// The first page gives 10 rows, and loadMore adds the 2 remaining rows of the first
		// sub-category, 12 in all.
		assertEquals(10, rows(goods));
		loadMore(goods);
		assertEquals(12, rows(goods));
		// page 3 of 叶菜 is empty: the list moves on to 根茎
		loadMore(goods);
		assertEquals(Arrays.asList("胡萝卜", "土豆", "有机山药"), titles(goods));
	}

	@Test
	public void addToCartWithPlusAndMinus() {
		MainActivity main = AppRun.launch();
		Fragment fruit = open(main, "水果", 1);
		tapRow(list(fruit.getView(), R.id.subtype_listview), "今日特价");
		ListView goods = list(fruit.getView(), R.id.main_listview);
		// Two adds and one reduce leave one of the first item, and one of another item is added.
		// The badge therefore reads 2, and subs gains a "2" shown beside the chosen sub-category.
		tap(goods, "车厘子", R.id.id_im_add, 2);
		tap(goods, "车厘子", R.id.id_im_reduce, 1);
		tap(goods, "芒果", R.id.id_im_add, 1);
		assertEquals("1", count(goods, "车厘子"));
		assertEquals("", count(goods, "有机蓝莓"));
		assertEquals(Arrays.asList("时令水果", "今日特价", "2"), subs(fruit));
		assertEquals("2", badge(main));
		ListView car = ((PullToRefreshSwipeMenuListView) tab(main, 1).getView().findViewById(R.id.main_listview))
				.getRefreshableView();
		// The cart list is read without opening its tab, so it must already be filled when items
		// are added elsewhere.
		assertEquals(2, car.getAdapter().getCount());
	}

	@Test
	public void cartTabCountsDeleteTotalAndCheckout() {
		MainActivity main = AppRun.launch();
		View cart = tab(main, 1).getView();
		main.findViewById(R.id.id_main_page_shoppingcar_layout).performClick();
		frame();
		// an empty cart shows the empty view, which leads back home
		assertEquals(Arrays.asList("购物车空空如也，去逛逛吧"), AppRun.texts(cart));
		// Clicking the empty view moves the main pager back to page 0.
		cart.findViewById(R.id.id_view_nothing).performClick();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.id_main_viewpager)).getCurrentItem());

		tap(list(category(main, 0).getView(), R.id.main_listview), "上海青", R.id.id_im_add, 2);
		Fragment fruit = open(main, "水果", 1);
		tapRow(list(fruit.getView(), R.id.subtype_listview), "今日特价");
		tap(list(fruit.getView(), R.id.main_listview), "车厘子", R.id.id_im_add, 1);
		main.findViewById(R.id.id_main_page_shoppingcar_layout).performClick();
		frame();
		ListView rows = ((PullToRefreshSwipeMenuListView) cart.findViewById(R.id.main_listview)).getRefreshableView();
		// The item added last is at the top of the cart list. The total of 75.0 covers two of the
		// first item plus one of the second; with the first item's unit price of 3.5 derived
		// below, that is 7.0 + 68.0.
		assertEquals(Arrays.asList("车厘子", "上海青"), titles(rows));
		assertEquals("合计: ￥75.0", shown(cart.findViewById(R.id.id_view_spend)));
		tap(rows, "上海青", R.id.id_im_add, 1);
		assertEquals("3", count(rows, "上海青"));
		assertEquals("4", badge(main));

		// delete 车厘子 from its swipe menu, confirmed
		((ViewGroup) ((ViewGroup) goods(rows, "车厘子")).getChildAt(0)).getChildAt(0).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmed delete, the fruit list's count for the removed item must also be
		// cleared.
		frame();
		assertEquals(Arrays.asList("上海青"), titles(rows));
		// Only three of the first item remain, 3 × 3.5 = 10.5, which is below the minimum order of
		// 30. The total therefore carries the minimum note, and checkout only shows a toast.
		assertEquals("合计: ￥10.5 (起送价30元)", shown(cart.findViewById(R.id.id_view_spend)));
		assertEquals("3", badge(main));
		assertEquals("", count(list(fruit.getView(), R.id.main_listview), "车厘子"));

		cart.findViewById(R.id.id_view_checkout).performClick();
		assertEquals("未达到起送价", ShadowToast.getTextOfLatestToast());
		// Six more make nine, and 9 × 3.5 = 31.5 reaches 30, so checkout goes ahead and, with
		// nobody logged in, starts LoginActivity.
		tap(rows, "上海青", R.id.id_im_add, 6);
		cart.findViewById(R.id.id_view_checkout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchHotKeywordsHistoryResultsAndCart() {
		MainActivity main = AppRun.launch();
		tab(main, 0).getView().findViewById(R.id.id_fragment_ll_search).performClick();
		SearchActivity search = AppRun.next(main, SearchActivity.class);
		frame();
		GridView hot = (GridView) search.findViewById(R.id.id_search_hot_gridview);
		assertEquals(Arrays.asList("上海青", "苹果", "有机", "鸡蛋", "车厘子", "土豆"), AppRun.texts(hot));
		// Taps the hot keyword at position 2. waitForReplies lets the search reply arrive before
		// the results are counted.
		hot.performItemClick(hot.getChildAt(2), 2, 2);
		AppRun.waitForReplies();
		frame();
		ListView results = list(search.getWindow().getDecorView(), R.id.activity_search_listview);
		assertEquals(6, rows(results));
		// Two of this result give 11.0, so its price is 5.5 each. The home category list shows the
		// same count of 2 because both lists read one cart.
		tap(results, "有机小白菜", R.id.id_im_add, 2);
		assertEquals("合计: ￥11.0 (起送价30元)", shown(search.findViewById(R.id.id_view_spend)));
		assertEquals("2", badge(main));
		assertEquals("2", count(list(category(main, 0).getView(), R.id.main_listview), "有机小白菜"));

		// back leaves the results for the keywords, with the search kept in the history
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		assertFalse(search.isFinishing());
		GridView history = (GridView) search.findViewById(R.id.id_search_history_gridview);
		assertEquals(Arrays.asList("有机"), AppRun.texts(history));

		// a new search screen keeps the history; a tap on it searches again
		tab(main, 0).getView().findViewById(R.id.id_fragment_ll_search).performClick();
		search = AppRun.next(main, SearchActivity.class);
		frame();
		history = (GridView) search.findViewById(R.id.id_search_history_gridview);
		history.performItemClick(history.getChildAt(0), 0, 0);
		AppRun.waitForReplies();
		frame();
		results = list(search.getWindow().getDecorView(), R.id.activity_search_listview);
		// The result row shows the 2 added earlier, so search results read the shared cart counts
		// too.
		assertEquals("2", count(results, "有机小白菜"));
		// Back first returns to the keyword view. The clear control there empties the history and
		// hides its section.
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		search.findViewById(R.id.id_search_clear).performClick();
		frame();
		assertEquals(View.GONE, search.findViewById(R.id.id_search_history).getVisibility());
	}

	@Test
	public void tabsByTapAndSwipeAndThePhoneButton() {
		MainActivity main = AppRun.launch();
		CommonTopBar bar = (CommonTopBar) main.findViewById(R.id.id_activity_topbar);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_main_viewpager);
		assertEquals("首页", bar.mMidTextView.getText().toString());
		// Tapping the My tab hides the shared top bar. Swiping to the cart page must show it again
		// at full alpha, with the cart title.
		main.findViewById(R.id.id_main_page_shoppingcar_layout).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("购物车", bar.mMidTextView.getText().toString());
		main.findViewById(R.id.id_main_page_my_layout).performClick();
		assertEquals(View.GONE, bar.getVisibility());
		pager.setCurrentItem(1, true);
		settle(pager);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(1f, bar.getAlpha(), 0);
		assertEquals("购物车", bar.mMidTextView.getText().toString());
		pager.setCurrentItem(0, true);
		settle(pager);
		assertEquals("首页", bar.mMidTextView.getText().toString());

		// The right top-bar button opens a choice; the loop clicks each touchable whose text holds
		// the number. The resulting intent uses ACTION_CALL, which places the call directly, and
		// its data is the number without dashes.
		bar.mRightTextView.performClick();
		frame();
		List<View> buttons = main.getWindow().getDecorView().getTouchables();
		for (View v : buttons) {
			if (AppRun.texts(v).contains("拨打 400-000-0000")) {
				v.performClick();
			}
		}
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void floatIconOnHomeTabOpensItsPage() throws Exception {
		MainActivity main = AppRun.launch();
		// floatView is read before the tabs change, so the same icon view is checked as hidden on
		// the cart tab and shown on the home tab.
		View icon = floatView();
		main.findViewById(R.id.id_main_page_shoppingcar_layout).performClick();
		assertEquals(View.GONE, icon.getVisibility());
		main.findViewById(R.id.id_main_page_home_layout).performClick();
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		WebActivity web = AppRun.next(main, WebActivity.class);
		// The icon's page is act.html under sBase. The WebView is found by searching the window's
		// view tree.
		assertEquals(sBase + "/html/act.html", shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/**
	 * Searches the view tree depth first and returns the first WebView in child order, or null
	 * when there is none.
	 */
	static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
