/*
 * Checks main-screen rules on a launched MainActivity. These cover the cart counts on the bottom
 * badge and the category's sub-tabs, and the float icon's visibility under its cached config and
 * the selected tab. They also check that the icon's click listener keeps no screen in its own
 * fields, and that dragging the icon differs from tapping it. The tall qualifier keeps the goods
 * rows laid out for the ShoppingRun helpers.
 */
package com.valtevex.serving.activity;

import static com.valtevex.serving.ShoppingRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.model.FloatConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The main screen's rules: the cart badges' cap and the float icon's time window. */
@Config(qualifiers = "h1600dp")
public class ShoppingMainActivityTest extends AppTest {
	@Test
	public void cartBadgesCapAt99Plus() {
		MainActivity main = AppRun.launch();
		ListView goods = list(category(main, 0).getView(), R.id.main_listview);
		// A hundred taps: the row shows the true count 100 while both badges cap at 99+, and one
		// reduce brings them to a plain 99.
		tap(goods, "上海青", R.id.id_im_add, 100);
		assertEquals("100", count(goods, "上海青"));
		assertEquals("99+", badge(main));
		assertEquals(Arrays.asList("叶菜", "99+", "根茎"), subs(category(main, 0)));
		tap(goods, "上海青", R.id.id_im_reduce, 1);
		assertEquals("99", badge(main));
		assertEquals(Arrays.asList("叶菜", "99", "根茎"), subs(category(main, 0)));
	}

	/** The icon after the user leaves the main screen and comes back, with the config cached as given. */
	static int floatAfterReturn(MainActivity main, int status, long begin, long end) throws Exception {
		FloatConfig config = new FloatConfig();
		config.setStatus(status);
		config.setBegintime(begin);
		config.setEndtime(end);
		config.setUrl("http://shop/act.html");
		config.setIcon("http://shop/float.png");
		// The private floatConfig field is replaced by reflection, and pause then resume makes the
		// screen check it again.
		Field f = MainActivity.class.getDeclaredField("floatConfig");
		f.setAccessible(true);
		f.set(main, config);
		Instrumentation in = InstrumentationRegistry.getInstrumentation();
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		return floatView().getVisibility();
	}

	@Test
	public void floatIconOnlyInsideItsTimeWindow() throws Exception {
		MainActivity main = AppRun.launch();
		// Seconds, as the config's begin and end are. A window of now ± 60 contains now; now-60 to
		// now-30 has ended, and now+30 to now+60 has not started.
		long now = System.currentTimeMillis() / 1000;
		assertEquals(View.VISIBLE, floatAfterReturn(main, 1, now - 60, now + 60));
		assertEquals(View.GONE, floatAfterReturn(main, 1, now - 60, now - 30));
		assertEquals(View.GONE, floatAfterReturn(main, 1, now + 30, now + 60));
		// Status 0 hides the icon even inside the window.
		assertEquals(View.GONE, floatAfterReturn(main, 0, now - 60, now + 60));
		// On the My tab the icon stays hidden even with a config that would show it.
		main.findViewById(R.id.id_main_page_my_layout).performClick();
		assertEquals(View.GONE, floatAfterReturn(main, 1, now - 60, now + 60));
	}

	@Test
	public void floatIconKeepsNoScreen() throws Exception {
		AppRun.launch();
		// Reaches the icon's click listener through View's private listener holder, then checks
		// that no field declared by the listener's own class holds an Activity; superclass fields
		// are not checked.
		Field info = View.class.getDeclaredField("mListenerInfo");
		info.setAccessible(true);
		Object listeners = info.get(floatView());
		Field click = listeners.getClass().getDeclaredField("mOnClickListener");
		click.setAccessible(true);
		Object listener = click.get(listeners);
		for (Field f : listener.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			assertFalse(f.getName(), f.get(listener) instanceof Activity);
		}
	}

	/** Touches the float icon: the finger goes dx right on the screen while the icon follows it by follow. */
	static void touch(View icon, int dx, int follow) {
		// Each step is (action, finger offset): down at 0, then move and up at dx.
		int[][] steps = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dx}, {MotionEvent.ACTION_UP, dx}};
		for (int[] s : steps) {
			long t = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(t, t, s[0], 100 + s[1], 800, 0);
			// The event is made at screen x 100 plus the offset. Shifting its local x back by
			// min(offset, follow) makes it look as though the icon moved with the finger. For
			// touch(icon, 300, 300) the local x stays 20 on every event while the finger travels
			// 300 px; for touch(icon, 2, 0) it goes from 20 to 22.
			e.offsetLocation(-80 - Math.min(s[1], follow), -780);
			icon.dispatchTouchEvent(e);
		}
		frame();
	}

	@Test
	public void floatIconDraggedDoesNotOpenTappedDoes() throws Exception {
		MainActivity main = AppRun.launch();
		// its picture, as the image loader sets it on its own threads (the icon has no size before)
		((ImageView) floatView()).setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		frame();
		// A 300 px drag starts nothing; a 2 px move with no icon travel counts as a tap and starts
		// WebActivity.
		touch(floatView(), 300, 300);
		assertNull(shadowOf(main).getNextStartedActivity());
		touch(floatView(), 2, 0);
		assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
