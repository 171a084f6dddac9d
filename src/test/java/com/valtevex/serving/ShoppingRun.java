package com.valtevex.serving;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.serving.activity.MainActivity;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.ui.FloatView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the shopping tests share: the main screen's pages, goods rows and their buttons. */
public class ShoppingRun {
	/** Lets a frame be laid out and drawn. */
	public static void frame() {
		// 100 ms of the paused clock, enough for frames to be laid out and drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets a pager's scroll run to its end, frame by frame (a frame's drawing moves the pager). */
	public static void settle(ViewPager pager) {
		// 30 steps of 50 ms is 1.5 s of clock. computeScroll moves the pager to the scroller's
		// position at that time, as a draw would.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pager.computeScroll();
		}
		frame();
	}

	/** Page pos of a pager's FragmentPagerAdapter. */
	public static Fragment page(android.support.v4.app.FragmentManager fm, int pagerId, int pos) {
		// The tag FragmentPagerAdapter gives its pages. This holds only while the adapter's item
		// id equals the position.
		return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + pos);
	}

	/** The main screen's tab fragment. */
	public static Fragment tab(MainActivity main, int pos) {
		return page(main.getSupportFragmentManager(), R.id.id_main_viewpager, pos);
	}

	/** The home tab's page of main category pos. */
	public static Fragment category(MainActivity main, int pos) {
		// The category pager is nested in the home tab, so its pages are in that tab's child
		// manager.
		return page(tab(main, 0).getChildFragmentManager(), R.id.id_velegtable_list_viewpager, pos);
	}

	public static ListView list(View root, int id) {
		return (ListView) root.findViewById(id);
	}

	/** Rows of the list's own adapter, without header and footer. */
	public static int rows(ListView l) {
		// The cast holds only when the list has a header or footer; only then does ListView wrap
		// its adapter.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Taps the row with this text (the list's headers included in its position). */
	public static void tapRow(ListView l, String text) {
		for (int i = 0; i < l.getChildCount(); i++) {
			if (AppRun.texts(l.getChildAt(i)).contains(text)) {
				// Child i is relative to the first visible position. Positions count the headers,
				// as performItemClick expects.
				int pos = l.getFirstVisiblePosition() + i;
				l.performItemClick(l.getChildAt(i), pos, l.getAdapter().getItemId(pos));
				AppRun.waitForReplies();
				frame();
				return;
			}
		}
		throw new AssertionError(text + " not in " + AppRun.texts(l));
	}

	/** The goods row titled title, scrolled into view. */
	public static View goods(ListView l, String title) {
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.id_goods_title);
			if (t != null && title.equals(t.getText().toString())) {
				return l.getChildAt(i);
			}
		}
		// Only on-screen rows have child views. Otherwise, find the item, scroll to it, and search
		// again after a frame lays it out.
		for (int pos = 0; pos < l.getCount(); pos++) {
			Object item = l.getItemAtPosition(pos);
			if (item instanceof GoodsItem && title.equals(((GoodsItem) item).getTitle())) {
				l.setSelection(pos);
				frame();
				return goods(l, title);
			}
		}
		throw new AssertionError(title + " not in " + AppRun.texts(l));
	}

	/** Taps + (R.id.id_im_add) or - (R.id.id_im_reduce) on the goods row, n times. */
	public static void tap(ListView l, String title, int button, int n) {
		for (int i = 0; i < n; i++) {
			// The row is looked up again for each tap, since a tap can rebind or move rows.
			goods(l, title).findViewById(button).performClick();
			frame();
		}
	}

	/** The count shown on a goods row, "" when hidden. */
	public static String count(ListView l, String title) {
		return shown(goods(l, title).findViewById(R.id.id_goods_num));
	}

	/** A text view's text when shown, else "". */
	public static String shown(View v) {
		List<String> t = AppRun.texts(v);
		return t.isEmpty() ? "" : t.get(0);
	}

	/** The cart tab's badge on the bottom bar. */
	public static String badge(MainActivity main) {
		return shown(main.findViewById(R.id.id_main_page_shoppingcar_layout).findViewById(R.id.id_shoppingcar_num_tab_tip));
	}

	/** The texts of the sub-category rows with their badges. */
	public static List<String> subs(Fragment category) {
		return AppRun.texts(category.getView().findViewById(R.id.subtype_listview));
	}

	/** Loads the next page as the list's footer does when tapped. */
	public static void loadMore(ListView l) {
		View v = l.findViewById(R.id.xlistview_footer_hint_textview);
		// Climbs to the list's direct child, the footer view, because the click listener is on the
		// footer, not on its hint text.
		while (v.getParent() instanceof View && v.getParent() != l) {
			v = (View) v.getParent();
		}
		v.performClick();
		AppRun.waitForReplies();
		frame();
	}

	/** The float view of the home tab. */
	public static View floatView() throws Exception {
		Field f = FloatView.class.getDeclaredField("FLOAT_VIEW");
		f.setAccessible(true);
		// FLAG_VIEW is read as the float view the app currently shows.
		return (View) f.get(FloatView.getInstance());
	}

	public static List<String> titles(ListView l) {
		// Only rows laid out on screen are listed, not the whole adapter.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getChildCount(); i++) {
			View t = l.getChildAt(i).findViewById(R.id.id_goods_title);
			if (t != null) {
				out.add(((TextView) t).getText().toString());
			}
		}
		return out;
	}

	/** Drops the fragment's view and builds it again, as a pager does with a page far from the current one. */
	public static void rebuildView(FragmentManager fm, Fragment f) {
		fm.beginTransaction().detach(f).commit();
		// Each commit is executed at once, so the view is destroyed before attach builds a new
		// one.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		AppRun.waitForReplies();
		frame();
	}
}
