package com.valtevex.serving.activity;

import static com.valtevex.serving.ShoppingRun.*;
import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;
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
		long now = System.currentTimeMillis() / 1000;
		assertEquals(View.VISIBLE, floatAfterReturn(main, 1, now - 60, now + 60));
		assertEquals(View.GONE, floatAfterReturn(main, 1, now - 60, now - 30));
		assertEquals(View.GONE, floatAfterReturn(main, 1, now + 30, now + 60));
		assertEquals(View.GONE, floatAfterReturn(main, 0, now - 60, now + 60));
		main.findViewById(R.id.id_main_page_my_layout).performClick();
		assertEquals(View.GONE, floatAfterReturn(main, 1, now - 60, now + 60));
	}
}
