/*
 * Sets up process-wide state when the app starts and keeps lists of open pages so they can be
 * closed together. onCreate stores the instance and registers a lifecycle callback. It then reads
 * the build channel from manifest metadata to pick the API address and configures the shared image
 * loader with a disk cache directory. Pages join the lists through addActivity and addFragment.
 * exit, exitActivityExcept and exitAddFriend walk those lists and finish the pages, while much
 * other state lives in public static fields shared across the app.
 */
package com.valtevex.serving.application;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.valtevex.serving.net.ClientNetStatus;
import com.valtevex.serving.update.ApkUpdate;
import com.valtevex.serving.utils.FileUtils;
import com.valtevex.serving.utils.UrlUtils;
import com.valtevex.serving.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class GPApplication extends Application {
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes for the disk image cache; the memory cache below is
	 * capped at 4 MiB.
	 */
	private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int MAX_DISK_FILE_COUNT = 100;
	private static final int MAX_MEMORY_CACHE_SIZE = 4 * 1024 * 1024;
	private static final int THREAD_POOL_SIZE = 3;

	/**
	 * Timeouts in milliseconds for image downloads: 5 s to connect, 30 s to read.
	 */
	private static final int CONNECT_TIME_OUT = 5 * 1000;
	private static final int READ_TIME_OUT = 30 * 1000;
	private static GPApplication gpApplication;
	public static String gobackFromActivity = "";
	public static String fromInfo = "";
	public static int gotowebActivityType = 0;

	public static boolean CHECKOUT = false;
	public static String CURRENT_NAME = "";
	public static String CURRENT_PWD = "";
	private File cacheDir = null;
	public String sChannel = "unkown";
	/**
	 * Grown only through addFragment and addActivity; allActivity also shrinks when a page is
	 * destroyed.
	 */
	List<Fragment> allFragment = new LinkedList<Fragment>();
	List<Activity> allActivity = new LinkedList<Activity>();

	List<Activity> friendDelActivity = new LinkedList<Activity>();
	List<Activity> friendAddActivity = new LinkedList<Activity>();
	ApplicationInfo appInfo = null;

	@Override
	public void onCreate() {
		super.onCreate();
		gpApplication = this;
		Utils.applicationContext = this;
		// a finished page leaves the list, so the list holds only open pages
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				allActivity.remove(activity);
			}
		});
		ApkUpdate.getLocalPackageVersion(this);//缓存当前版本号
		ClientNetStatus.InitCurSysNetType();
		try {

			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				if (appInfo.metaData != null) {
					// Bundle.getString gives null when the value is stored as a number, so the int
					// read below covers numeric channels; a missing key then yields "0".
					sChannel = appInfo.metaData.getString("UMENG_CHANNEL");
					if (sChannel == null) {
						sChannel = appInfo.metaData.getInt("UMENG_CHANNEL")
								+ "";
					}
					Utils.setChannelName(sChannel);
					// Only the channel "inner_test" passes true to chageApiUrl.
					UrlUtils.chageApiUrl(sChannel
							.equals("inner_test"));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The package lookup failed, so the channel keeps the placeholder "unkown".
			sChannel = "unkown";
		}
		// A null or blank app path falls back to the library's own cache directory under
		// "/ValteVex/ImageCache".
		String ImagecachePath = FileUtils.getLocalFilePath("ImageCache", true);
		if (ImagecachePath != null && !ImagecachePath.trim().isEmpty()) {
			cacheDir = new File(ImagecachePath);
		} else {

			cacheDir = StorageUtils.getOwnCacheDirectory(
					getApplicationContext(), "/ValteVex/ImageCache");
		}

		// Stays null if building the disk cache throws the IOException below, and then the image
		// loader is left uninitialised.
		ImageLoaderConfiguration config = null;
		try {
			// Decoded images are held in memory at no more than 720x1280 with one size per image,
			// and disk files are named by the MD5 of the image URI.
			config = new ImageLoaderConfiguration.Builder(this)
					.memoryCacheExtraOptions(720, 1280)
					.threadPoolSize(THREAD_POOL_SIZE)
					// 设置执行线程数
					.threadPriority(Thread.NORM_PRIORITY - 2)
					// 设置线程优先级
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(MAX_MEMORY_CACHE_SIZE))
					// 设定缓存空间大小
					.memoryCacheSize(MAX_MEMORY_CACHE_SIZE).diskCacheFileCount(
							MAX_DISK_FILE_COUNT)
					.diskCache(
							new LruDiskCache(cacheDir,
									new Md5FileNameGenerator(),
									MAX_DISK_CACHE_SIZE)) // 设置磁盘缓存文件
					.imageDownloader(
							new BaseImageDownloader(this, CONNECT_TIME_OUT,
									READ_TIME_OUT))
					.build();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (config != null) {
			ImageLoader.getInstance().init(config);
		}

	}

	/**
	 * Returns the instance saved in onCreate; if that has not run yet, a new object is created
	 * here that the framework has not set up.
	 */
	public static GPApplication getInstants() {
		if (gpApplication == null) {
			gpApplication = new GPApplication();
		}
		return gpApplication;
	}

	// 退出应用
	public void exit() {
		try {
			// Finishes the host page of each registered fragment, then every listed page, then
			// ends the process; an exception on the way is swallowed and System.exit is not
			// reached.
			for (int i = 0; i < allFragment.size(); i++) {
				Fragment fragment = allFragment.get(i);
				if (fragment != null && fragment.getActivity() != null) {
					fragment.getActivity().finish();
				}
			}
			for (int i = 0; i < allActivity.size(); i++) {
				Activity activity = allActivity.get(i);
				if (activity != null) {
					activity.finish();
				}
			}
			System.exit(0);
		} catch (Exception e) {

		}
	}

	// 关闭除指定页面外的所有页面
	public void exitActivityExcept(Activity activity) {
		// A null argument does nothing.
		if (activity != null) {
			try {
				for (int i = 0; i < allFragment.size(); i++) {
					Fragment fragment = allFragment.get(i);
					if (fragment != null) {
						Activity fargActivity = fragment.getActivity();
						if (fargActivity != null) {
							// Matching is by simple class name, so every open instance of the kept
							// page's class stays, as does any other class with the same simple
							// name.
							if (!TextUtils.equals(fargActivity.getClass()
									.getSimpleName(), activity.getClass()
									.getSimpleName())) {
								fargActivity.finish();
							}
						}
					}
				}
				for (int i = 0; i < allActivity.size(); i++) {
					Activity acti = allActivity.get(i);
					if (acti != null) {
						if (!TextUtils.equals(acti.getClass().getSimpleName(),
								activity.getClass().getSimpleName())) {
							acti.finish();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addFragment(Fragment fragment) {
		this.allFragment.add(fragment);

	}

	public void addActivity(Activity activity) {
		// No duplicate check: a page added twice keeps one entry after its destruction removes the
		// first match.
		this.allActivity.add(activity);

	}

	// 好友添加页面
	public void exitAddFriend() {
		try {
			// The list is not cleared, so finished pages remain in it.
			for (int i = 0; i < friendAddActivity.size(); i++) {
				Activity activity = friendAddActivity.get(i);
				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Only a request; the VM may ignore it.
		System.gc();
	}
}
