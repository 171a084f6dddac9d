package com.valtevex.serving;

import com.valtevex.serving.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.shopserver.ShopServer;

/**
 * The start (README): runs the app in Robolectric, its host, against the stand-in server, and prints what the main
 * screen shows. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@BeforeClass
	public static void server() {
		// Once per class, before Robolectric creates this test's application and so before
		// UrlUtils loads.
		System.out.println("stand-in server: " + AppRun.startServer());
	}

	@AfterClass
	public static void stopServer() {
		// This class has no closeAll after its test; it runs a single test.
		ShopServer.stop();
	}

	@Test
	public void start() throws Exception {
		// The class's NATIVE graphics mode is what lets the screenshot show drawn content.
		MainActivity main = AppRun.launch();
		System.out.println("== " + main.getClass().getSimpleName());
		for (String text : AppRun.texts(main.getWindow().getDecorView())) {
			System.out.println(text);
		}
		// Relative to the working directory, which is the module root under mvn test.
		File png = new File("target/screens/main.png");
		AppRun.screenshot(main, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
