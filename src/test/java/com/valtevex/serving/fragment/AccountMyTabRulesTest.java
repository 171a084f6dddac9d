/*
 * Checks that the My tab's coupon entry is shown only while ShopServer's config 1011 is switched
 * on and the current time lies between its begin and end seconds. config reads ShopServer's
 * private data by reflection so the test can edit the JSON that the next getConfigData fetch
 * answers with. Each case first restores a valid window and sees the entry shown, then breaks one
 * field and sees the entry hidden.
 */
package com.valtevex.serving.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.activity.MainActivity;

import org.junit.Test;

import java.lang.reflect.Field;

import stubs.shopserver.ShopServer;

/** The My tab's coupon entry (ACT_MY_CONFIG): shown only while the config is on and inside its time window. */
public class AccountMyTabRulesTest extends AppTest {
	/** The stand-in's config 1011, which the next fetch answers with. */
	static JSONObject config() throws Exception {
		// Walks the field chain sServer, mShop, mData. When o is a Class the field is static and
		// is read with a null target; otherwise it is an instance field of o.
		Object o = ShopServer.class;
		for (String name : new String[]{"sServer", "mShop", "mData"}) {
			Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			o = f.get(o instanceof Class ? null : o);
		}
		return ((JSONObject) o).getJSONObject("configs").getJSONObject("1011");
	}

	@Test
	public void couponEntryOnlyInsideItsWindow() throws Exception {
		MainActivity main = AppRun.launch();
		MyFragment my = null;
		// Keeps the last MyFragment among the attached fragments. If none is attached, my stays
		// null and getConfigData would throw.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MyFragment) {
				my = (MyFragment) f;
			}
		}
		View entry = main.findViewById(R.id.id_fragment_getcoupons);
		assertEquals(View.VISIBLE, entry.getVisibility());
		// Times are Unix seconds. Each case sets begin to now − 600 and end to now + 600 and then
		// breaks one field; for example, endtime now − 60 is already in the past.
		long now = System.currentTimeMillis() / 1000;
		Object[][] cases = {{"endtime", now - 60}, {"begintime", now + 600}, {"status", 0}};
		for (Object[] c : cases) {
			JSONObject config = config().fluentPut("status", 1).fluentPut("begintime", now - 600).fluentPut("endtime", now + 600);
			my.getConfigData();
			AppRun.waitForReplies();
			assertEquals(View.VISIBLE, entry.getVisibility());
			config.put((String) c[0], c[1]);
			my.getConfigData();
			AppRun.waitForReplies();
			assertEquals(c[0] + "", View.GONE, entry.getVisibility());
		}
	}
}
