/*
 * Launches the app through the splash screen and checks that the main screen's texts include two
 * main categories, two sub-categories and a goods title of the first sub-category.
 */
package com.valtevex.serving;

import static org.junit.Assert.assertTrue;

import com.valtevex.serving.activity.MainActivity;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {
	@Test
	public void launcherShowsCategoriesAndFirstSubCategoryGoods() {
		MainActivity main = AppRun.launch();
		List<String> texts = AppRun.texts(main.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("蔬菜") && texts.contains("水果"));
		assertTrue(texts.toString(), texts.contains("叶菜") && texts.contains("根茎"));
		assertTrue(texts.toString(), texts.contains("上海青"));
	}
}
