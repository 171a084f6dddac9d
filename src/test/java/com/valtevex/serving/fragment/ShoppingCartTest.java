/*
 * Checks cart rules through ShoppingRun's static helpers. Lowering a count from 1 to 0 in the
 * category list asks nothing, while doing it in the cart tab asks first, and a cancelled question
 * keeps both the row and the badge. Checkout of an empty cart only shows a toast, both in the cart
 * tab and on the search screen. The cart fragment also still fills its list after its view has
 * been rebuilt.
 */
package com.valtevex.serving.fragment;

import static com.valtevex.serving.ShoppingRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeMenuListView;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.activity.MainActivity;
import com.valtevex.serving.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The cart's rules: which step from 1 to 0 asks first, what a cancelled question keeps, the empty cart's checkout. */
@Config(qualifiers = "h1600dp")
public class ShoppingCartTest extends AppTest {
	/**
	 * The latest dialog must be an AlertDialog. frame is called after the click so the lists and
	 * the badge show the answer before the next check.
	 */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		frame();
	}

	@Test
	public void removingTheLastOneAsksOnlyInTheCart() {
		MainActivity main = AppRun.launch();
		ListView goods = list(category(main, 0).getView(), R.id.main_listview);
		tap(goods, "菠菜", R.id.id_im_add, 1);
		tap(goods, "菠菜", R.id.id_im_reduce, 1);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("", count(goods, "菠菜"));
		assertEquals("", badge(main));

		tap(goods, "上海青", R.id.id_im_add, 1);
		main.findViewById(R.id.id_main_page_shoppingcar_layout).performClick();
		View cart = tab(main, 1).getView();
		ListView rows = ((PullToRefreshSwipeMenuListView) cart.findViewById(R.id.main_listview)).getRefreshableView();
		tap(rows, "上海青", R.id.id_im_reduce, 1);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("1", count(rows, "上海青"));
		((ViewGroup) ((ViewGroup) goods(rows, "上海青")).getChildAt(0)).getChildAt(0).performClick();
		// The click above, on the nested first child of the row, opens the delete question. A
		// negative answer must leave the row and the badge of 1 unchanged.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("上海青"), titles(rows));
		assertEquals("1", badge(main));

		// A positive answer removes the last one, so the badge and the category list's count both
		// go blank, and checkout then only shows a toast.
		tap(rows, "上海青", R.id.id_im_reduce, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", badge(main));
		assertEquals("", count(goods, "上海青"));
		cart.findViewById(R.id.id_view_checkout).performClick();
		assertEquals("购物车是空的", ShadowToast.getTextOfLatestToast());

		// The same empty-cart rule is checked again on the search screen's checkout bar after a
		// search has run.
		tab(main, 0).getView().findViewById(R.id.id_fragment_ll_search).performClick();
		SearchActivity search = AppRun.next(main, SearchActivity.class);
		((EditText) search.findViewById(R.id.activity_search_content_et)).setText("上海青");
		search.findViewById(R.id.activity_search_btn_search).performClick();
		AppRun.waitForReplies();
		search.findViewById(R.id.id_view_checkout).performClick();
		assertEquals("购物车是空的", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cartViewBuiltAgainKeepsWorking() {
		MainActivity main = AppRun.launch();
		// The cart tab's view is rebuilt before anything is added, and the rows must still appear
		// in the new view once the cart tab is opened.
		rebuildView(main.getSupportFragmentManager(), tab(main, 1));
		tap(list(category(main, 0).getView(), R.id.main_listview), "上海青", R.id.id_im_add, 1);
		main.findViewById(R.id.id_main_page_shoppingcar_layout).performClick();
		frame();
		ListView rows = ((PullToRefreshSwipeMenuListView) tab(main, 1).getView().findViewById(R.id.main_listview)).getRefreshableView();
		assertEquals(Arrays.asList("上海青"), titles(rows));
	}
}
