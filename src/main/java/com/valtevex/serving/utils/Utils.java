package com.valtevex.serving.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Utils {
	/** The application context, set by GPApplication. */
	public static Context applicationContext;
	/** The UMENG_CHANNEL value; "inner_test" selects the test server. */
	public static String channelName = "";
	private static DisplayImageOptions sImageOptions;
	/** Labels of an order line's status; the numbering is the server's (its order states). */
	private static final String[] STATUS = {"", "待付款", "待配送", "已完成", "已取消", "退换货中"};

	public static String getChannelName() {
		return channelName;
	}

	public static void setChannelName(String name) {
		// The setter never stores null, so getChannelName gives "" rather than null when set this
		// way.
		channelName = name == null ? "" : name;
	}

	/** The device id, or the Android id when the device id is not available. */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			// getDeviceId can throw SecurityException without the phone permission, or return
			// null. Both cases fall back to ANDROID_ID.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Shared options for ImageLoader.displayImage: memory and disk cache. */
	public static DisplayImageOptions getDisplayImageOption() {
		if (sImageOptions == null) {
			// RGB_565 uses 2 bytes a pixel instead of 4, halving bitmap memory at the cost of
			// alpha.
			sImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return sImageOptions;
	}

	public static String getStatus(int status) {
		return status > 0 && status < STATUS.length ? STATUS[status] : "";
	}

	/** A mainland China mobile number: 11 digits starting with 1[3-9]. */
	public static boolean checkphone(String phone) {
		// matches needs the whole string, so a country prefix, spaces or dashes fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** Whether the system download manager app is installed and enabled. */
	public static boolean isSysDownMGRValid(Context context) {
		try {
			// Throws IllegalArgumentException when the package is absent, which gives false.
			int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
			// DEFAULT counts as enabled, since an app nobody has toggled is in its default state.
			return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
					|| state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		} catch (Exception e) {
			return false;
		}
	}
}
