package com.valtevex.serving.fragment;

import static com.valtevex.serving.ShoppingRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.activity.MainActivity;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The sub-category pages that no screen shows yet, shown as a pager's current page over the main screen. */
@Config(qualifiers = "h1600dp")
public class ShoppingOtherPagesTest extends AppTest {
	static final String VEG = "[{\"id\": 11, \"name\": \"叶菜\"}, {\"id\": 12, \"name\": \"根茎\"}]";

	static <F extends Fragment> F show(MainActivity main, F page) {
		page.setUserVisibleHint(false);
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		page.setUserVisibleHint(true);
		AppRun.waitForReplies();
		frame();
		return page;
	}

	@Test
	public void wheelGoesBackToASubCategoryShownBefore() {
		MainActivity main = AppRun.launch();
		Fragment page = show(main, new SubDetailWheelFragment(1, VEG));
		WheelView wheel = (WheelView) page.getView().findViewById(R.id.id_subtype_wheelview);
		ListView goods = list(page.getView(), R.id.main_listview);
		for (int i : new int[]{1, 0, 1}) {
			wheel.setCurrentItem(i);
			AppRun.waitForReplies();
			frame();
			assertEquals(i == 0 ? "上海青" : "胡萝卜", titles(goods).get(0));
		}
	}

	@Test
	public void wheelPageWithoutSubCategoriesShowsNothing() {
		MainActivity main = AppRun.launch();
		Fragment page = show(main, new SubDetailWheelFragment(1, null));
		assertEquals(0, rows(list(page.getView(), R.id.main_listview)));
	}

	@Test
	public void subTypePageShowsItsOwnCategory() {
		MainActivity main = AppRun.launch();
		Fragment page = show(main, new SubTypeFragment(21, "时令水果"));
		assertTrue(titles(list(page.getView(), R.id.main_listview)).contains("苹果"));
	}
}
