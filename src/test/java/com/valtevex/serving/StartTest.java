package com.valtevex.serving;

import static org.junit.Assert.assertTrue;

import com.valtevex.serving.activity.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void server() {
		AppRun.startServer();
	}

	@After
	public void tearDown() {
		AppRun.closeAll();
	}

	@AfterClass
	public static void stopServer() {
		ShopServer.stop();
	}

	@Test
	public void launcherShowsCategoriesAndFirstSubCategoryGoods() {
		MainActivity main = AppRun.launch();
		List<String> texts = AppRun.texts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("蔬菜") && texts.contains("水果"));
		assertTrue(texts.toString(), texts.contains("叶菜") && texts.contains("根茎"));
		assertTrue(texts.toString(), texts.contains("上海青"));
	}
}
