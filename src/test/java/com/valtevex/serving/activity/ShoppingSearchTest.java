/*
 * Checks the search screen through three helpers. open reaches it from the first tab's search box.
 * search types a keyword, presses search, optionally waits for the server, then lays out. shown
 * reads a view's visibility. The history outlives a search screen, so it is checked by finishing
 * the screen and opening a new one.
 */
package com.valtevex.serving.activity;

import static com.valtevex.serving.ShoppingRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.ui.XListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The search screen's rules: an empty keyword, no result, the last page, the history's order and size. */
@Config(qualifiers = "h1600dp")
public class ShoppingSearchTest extends AppTest {
	static SearchActivity open(MainActivity main) {
		tab(main, 0).getView().findViewById(R.id.id_fragment_ll_search).performClick();
		SearchActivity search = AppRun.next(main, SearchActivity.class);
		frame();
		return search;
	}

	static void search(SearchActivity s, String key, boolean wait) {
		((EditText) s.findViewById(R.id.activity_search_content_et)).setText(key);
		s.findViewById(R.id.activity_search_btn_search).performClick();
		// With wait false the next search is sent without waiting; the history test sends ten
		// searches this way and waits once at the end.
		if (wait) {
			AppRun.waitForReplies();
		}
		frame();
	}

	static int shown(SearchActivity s, int id) {
		return s.findViewById(id).getVisibility();
	}

	@Test
	public void emptyKeywordNoResultAndPaging() {
		SearchActivity s = open(AppRun.launch());
		search(s, "   ", true);
		// A blank keyword only shows a toast: the default view stays and no history appears.
		assertEquals("请输入搜索内容", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, shown(s, R.id.id_search_default_show));
		assertEquals(View.GONE, shown(s, R.id.id_search_history));

		search(s, "榴莲", true);
		assertEquals(View.VISIBLE, shown(s, R.id.id_search_result_nothing));
		assertEquals(View.VISIBLE, shown(s, R.id.id_search_default_show));

		// one page of results: no more to load
		search(s, "有机", true);
		assertEquals(View.GONE, shown(s, R.id.id_search_result_nothing));
		assertEquals(View.VISIBLE, shown(s, R.id.id_content));
		assertFalse(s.findViewById(R.id.xlistview_footer_hint_textview).isShown());

		// two pages: the next one is added, then there is no more to load
		search(s, "菜", true);
		XListView list = (XListView) s.findViewById(R.id.activity_search_listview);
		// Ten rows is a full page, so the footer hint shows. Loading the next page adds the one
		// remaining row, and the hint is then hidden.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(s.findViewById(R.id.xlistview_footer_hint_textview).isShown());
		s.onLoadMore(list);
		AppRun.waitForReplies();
		assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertFalse(s.findViewById(R.id.xlistview_footer_hint_textview).isShown());
	}

	@Test
	public void historyLatestFirstLowerCasedOnceAndNineKept() {
		MainActivity main = AppRun.launch();
		SearchActivity s = open(main);
		// The first and last keywords differ only in case and a trailing space. They merge into
		// one lower-cased, trimmed entry moved to the front, leaving nine distinct entries, all
		// kept.
		for (String key : new String[]{"Apple", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "APPLE "}) {
			search(s, key, false);
		}
		AppRun.waitForReplies();
		s.finish();
		s = open(main);
		assertEquals(Arrays.asList("apple", "k8", "k7", "k6", "k5", "k4", "k3", "k2", "k1"),
				AppRun.texts(s.findViewById(R.id.id_search_history_gridview)));
		// A new keyword goes first and pushes out the oldest, k1, so nine are still kept.
		search(s, "k0", true);
		s = open(main);
		assertEquals(Arrays.asList("k0", "apple", "k8", "k7", "k6", "k5", "k4", "k3", "k2"),
				AppRun.texts(s.findViewById(R.id.id_search_history_gridview)));
	}
}
