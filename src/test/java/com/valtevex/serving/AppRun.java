package com.valtevex.serving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.valtevex.serving.activity.MainActivity;
import com.valtevex.serving.activity.WelcomeActivity;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.notification.YiYiNotificationManager;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.ui.FloatView;
import com.valtevex.serving.user.LocalUserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubs.shopserver.ShopServer;

/**
 * The host's part of a run: the stand-in server, the launcher, the main looper and the screen. Every screen it
 * shows is the app's own.
 */
public class AppRun {
	/**
	 * Controllers in build order; closeAll ends them newest first.
	 */
	private static final List<ActivityController<?>> sBuilt = new ArrayList<>();

	/** Starts the stand-in server and points the app at it; call before the application loads UrlUtils. */
	public static String startServer() {
		String base = ShopServer.start();
		// Returns the base URL, which tests use to call the server directly.
		System.setProperty("serving.server", base);
		return base;
	}

	/**
	 * Runs the main looper until the requests and background tasks in flight have ended and their results have
	 * been handled (three quiet looks in a row), or about three seconds pass.
	 */
	public static void waitForReplies() {
		// The AsyncHttpClient's pool. Submitted against completed task counts show requests still
		// in flight.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) restClient().getThreadPool();
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// 60 looks of about 50 ms cap the wait near three seconds. Three quiet looks are required
		// because a handled reply can post work that starts another request.
		for (int i = 0, quiet = 0; i < 60 && quiet < 3; i++) {
			// Idle first, so results already posted to the main looper are handled before the
			// counts are checked.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Interrupted: stop waiting and return at once.
				return;
			}
			boolean busy = requests.getTaskCount() > requests.getCompletedTaskCount()
					|| tasks.getTaskCount() > tasks.getCompletedTaskCount() || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
		}
		// Handles whatever the last look left on the looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AsyncHttpClient restClient() {
		// getInstance first, so the static mClient is set before it is read; get(null) reads a
		// static field.
		RestClient.getInstance();
		try {
			Field f = RestClient.class.getDeclaredField("mClient");
			f.setAccessible(true);
			return (AsyncHttpClient) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the clock run on by the given seconds, then waits for the replies that started. */
	public static void passSeconds(int seconds) {
		// Advances the paused clock, running delayed messages that fall due within it.
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		waitForReplies();
	}

	/** Builds the activity that the given one started last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so each call checks the next started
		// activity. An absent intent or a different class fails the test.
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", started: " + intent);
		}
		T activity = build(cls, intent);
		waitForReplies();
		return activity;
	}

	/** Builds, starts and shows an activity; closeAll() ends it. */
	public static <T extends Activity> T build(Class<T> cls, Intent intent) {
		// setup runs create, start, post-create and resume. visible attaches the window so views
		// are laid out and can be drawn.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup().visible();
		sBuilt.add(controller);
		return controller.get();
	}

	/**
	 * Ends every activity built here, so none stays registered on the EventBus, and what the app keeps for its
	 * process (the login, the cart, the float view and the notification manager taken from this test's
	 * application), so the next test starts as a new process.
	 */
	public static void closeAll() {
		// Reverse order, newest first. An activity the app already finished throws, which is
		// ignored.
		for (int i = sBuilt.size() - 1; i >= 0; i--) {
			try {
				sBuilt.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already ended by the app
			}
		}
		sBuilt.clear();
		LocalUserInfo.logout(RuntimeEnvironment.getApplication());
		ShopCarDataCache.getInstance().clear();
		// These singletons hold objects taken from this test's application. Clearing them makes
		// the next test's application supply its own.
		forget(FloatView.getInstance(), "windowManager");
		forget(FloatView.getInstance(), "FLOAT_VIEW");
		forget(YiYiNotificationManager.getInstance(), "notificationManager");
	}

	private static void forget(Object owner, String field) {
		try {
			Field f = owner.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(owner, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The launcher's activity, then the splash's hand-over to MainActivity after its 3 s. */
	public static MainActivity launch() {
		WelcomeActivity welcome = build(WelcomeActivity.class, null);
		// Three seconds, the splash's delay before it starts MainActivity.
		passSeconds(3);
		return next(welcome, MainActivity.class);
	}

	/** The texts of the text views under the view that are on the screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view hides its whole subtree, so the children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must be laid out first; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless; the quality value does not affect it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
