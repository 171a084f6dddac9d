/*
 * Keeps the signed-in account twice: as static key, id and mobile fields, and as a UserInfo on a
 * lazily created singleton. loadUserInfo parses account JSON, passed in or read from ACache under
 * ACCOUNT_KEY, into both, then refreshes RestClient headers and feedback contact data. login
 * stores the JSON before loading it; logout removes it, clears the cart and address caches, resets
 * the fields and refreshes the headers.
 */
package com.valtevex.serving.user;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valtevex.serving.logic.AddrDateCache;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.UserInfo;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.utils.ACache;
import com.valtevex.serving.utils.FeedbackUtils;

public class LocalUserInfo {
	public static final String ACCOUNT_KEY = "accountinfo";
	public static String suKey;
	public static long suserid;
	public static String smobile;
	public static final String TAG = "LocalUserInfo";
	private UserInfo userInfo;

	public UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		// A user id of 0 means nothing is loaded yet. loadUserInfo replaces the singleton's
		// userInfo, so the field is read again on the return line after it runs.
		if (userInfo.getUserid() == 0) {
			loadUserInfo(context, null);
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public static LocalUserInfo getInstance() {
		return LazyHolder.sInstance;
	}

	/**
	 * After logout the fields hold "" and 0, which this check treats the same as null.
	 */
	public static boolean isUserInfoValid() {
		if (suKey == null || suserid == 0 || smobile == null
				|| suKey.isEmpty() || smobile.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public static void loadUserInfo(Context context, String u) {
		String u1 = u;
		// A null or empty argument falls back to the JSON saved by login.
		if (u1 == null || u1.isEmpty()) {// 初始化
			u1 = ACache.get(context).getAsString(ACCOUNT_KEY);
		}
		// Parse failures are swallowed, leaving the static fields with their previous values.
		try {
			if (u1 != null && !u1.isEmpty()) {
				UserInfo userinfo = JSON.parseObject(u1, UserInfo.class);
				Log.d(TAG, "LocalUserInfo:" + userinfo.toString());
				suKey = userinfo.getuKey();
				suserid = userinfo.getUserid();
				smobile = userinfo.getMobile();
				LocalUserInfo.getInstance().setUserInfo(userinfo);
				RestClient.getInstance().updateHeader();
				FeedbackUtils.getInstance(context).setUserInfo(context);
			} else {
				Log.d(TAG, "没有用户登录信息");
			}
		} catch (Exception e) {

		}
	}

	public static void logout(Context context) {
		Log.d(TAG, "logout");

		ACache.get(context).remove(ACCOUNT_KEY);
		ShopCarDataCache.getInstance().clear();
		suKey = "";
		suserid = 0;
		smobile = "";
		LocalUserInfo.getInstance().setUserInfo(new UserInfo());
		AddrDateCache.getInstance().clear();
		RestClient.getInstance().updateHeader();
	}

	public static void login(Context context, String u) {
		Log.d(TAG, "login");
		ACache.get(context).remove(ACCOUNT_KEY);
		ACache.get(context).put(ACCOUNT_KEY, u);
		loadUserInfo(context, u);
	}

	/**
	 * The instance is created on the first getInstance call, and class initialisation makes that
	 * creation happen once.
	 */
	private static class LazyHolder {
		private static final LocalUserInfo sInstance = new LocalUserInfo();
	}
}
