/*
 * Builds a ShareSDK OnekeyShare dialog from a ShareItem and reports the result of the share as a
 * toast. getInstance hands out one shared object. showShare and showExternalShare store the item
 * and caller context in fields, configure the dialog, and register this object as both the
 * platform action listener and the content customize callback. onShare then rewrites the share
 * parameters from the stored item just before sending, so a show call must come first. The cancel,
 * complete and error callbacks post message codes to myHandler, which shows the matching toast on
 * the stored context.
 */
package com.valtevex.serving.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.model.ShareItem;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ShareUtils implements PlatformActionListener,
         ShareContentCustomizeCallback {
	/**
	 * Log tag used by every Log.d call in this class.
	 */
	private final static String TAG = "ShareUtils";

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ShareUtils instance;
	/**
	 * Replaced by each show call and read by myHandler, so toasts appear on the most recent
	 * caller's context.
	 */
	public Context context = null;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormatShare = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * Item from the latest show call; onShare builds the outgoing text from it.
	 */
	private ShareItem shareItem;
	/**
	 * Platform name to Boolean availability; isPlatformEnable stores only true values.
	 */
	private HashMap<String, Object> platformlist; // 平台列表缓存

	/**
	 * Message codes sent from the share callbacks to myHandler; each code selects one toast
	 * string.
	 */
	private final static int SHARE_CANCEL = 12;
	private final static int SHARE_ERRO = 13;
	private final static int SHARE_OK = 14;
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARE_CANCEL:
				ToastUtils.show(context, R.string.share_cancel,
						1 * 1000);
				break;
			case SHARE_ERRO:
                ToastUtils.show(context, R.string.share_error,
                        1 * 1000);
				break;
			case SHARE_OK:
                ToastUtils.show(context, R.string.share_success,
                        1 * 1000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 该类采用单一实例类型
	public static ShareUtils getInstance() {
		// The map is created only here, so the shared instance always has a non-null cache for
		// isPlatformEnable.
		if (instance == null) {
			instance = new ShareUtils();
			instance.platformlist = new HashMap<String, Object>();
		}
		return instance;
	}

	/**
	 * A null platform leaves the choice to the user in the dialog; silent is passed straight to
	 * setSilent.
	 */
	public void showShare(Context context, ShareItem item, String platform,
			boolean silent) {
		// With a null item or context nothing is stored or shown.
		if (item != null && context != null) {
			Log.d(TAG, "sahreitem:" + item.toString());
			shareItem = item;
			this.context = context;

			String title = item.getTitle();
			String imageurl = item.getImageurl();
			String shareurl = item.getShareUrl();

			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			oks.setTitle(title);
			oks.setTitleUrl(shareurl);
			oks.setSite(context.getString(R.string.app_name));
			oks.setSiteUrl(shareurl);
			// Description and URL are joined with no separator, e.g. "Hi" and "u" give "Hiu".
			oks.setText(item.getDescription() + shareurl);
            oks.setUrl(shareurl);
			oks.setImageUrl(imageurl);
			// The platform string is reused as the venue name.
			oks.setVenueName(platform);
			oks.setVenueDescription(item.getDescription());
			// 纬度
			oks.setLatitude(23.056082f);
			// 经度
			oks.setLongitude(113.385710f);
			// 是否直接分享
			oks.setSilent(silent);
			if (platform != null) {
				oks.setPlatform(platform);
			}

			// Registering this object routes content customization and share outcomes back to
			// onShare and the callbacks below.
			oks.setCallback(this);
			oks.setShareContentCustomizeCallback(this);

			// 启动分享GUI
			oks.show(context);
		}
	}

	/**
	 * Same dialog as showShare but with no platform, venue, location or silent settings, so the
	 * user always picks the target.
	 */
	public void showExternalShare(Context context, ShareItem item) {
		if (context != null && item != null) {
			Log.d(TAG, "sahreitem:" + item.toString());
			shareItem = item;
			this.context = context;

			String title = item.getTitle();
			String imageurl = item.getImageurl();
			String shareurl = item.getShareUrl();

			ShareSDK.initSDK(context);
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();

			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.setTitle(title);
			oks.setTitleUrl(shareurl);
			oks.setSite(context.getString(R.string.app_name));
			oks.setSiteUrl(shareurl);
			oks.setText(item.getDescription() + shareurl);
			oks.setUrl(shareurl);
			oks.setImageUrl(imageurl);

			oks.setCallback(this);
			oks.setShareContentCustomizeCallback(this);
			// 启动分享GUI
			oks.show(context);
		}
	}

	/**
	 * Maps 1, 2 and 3 to ShareSDK platform names; any other type returns an empty string, which
	 * isPlatformEnable reports as unavailable.
	 */
	public static String getplatfromByType(int type) {
		String platfrom = "";
		if (type == 1) {
			platfrom = "Wechat";
		} else if (type == 2) {
			platfrom = "WechatMoments";
		} else if (type == 3) {
			platfrom = "QQ";
		}
		return platfrom;
	}

	 /**
	  * Answers from the cache when possible, otherwise asks ShareSDK; found platforms are cached
	  * as true, missing ones are not cached and are looked up again on the next call.
	  */
	 public boolean isPlatformEnable(Context context, String platform) {
	 if (platform == null || platformlist == null || platform.isEmpty() ||
	 context == null)
	 return false;
	
	 if (platformlist.containsKey(platform)) {
	 Object obj = platformlist.get(platform);
	 if (obj != null) {
	 boolean bvalue = (Boolean) obj;
	 Log.d(TAG, "bvalue：" + bvalue);
	 return bvalue;
	 }
	 }
	
	 ShareSDK.initSDK(context);

	 boolean bResult = false;
	 Platform pfm = ShareSDK.getPlatform(platform);
	 if (pfm == null) {
	 Log.d(TAG, platform + "不存在");
	 } else {
	 bResult = true;
	 platformlist.put(platform, bResult);
	 }
	 return bResult;
	 }

	/**
	 * Called before sending: forces a web page share and re-registers this object so the outcome
	 * callbacks land here.
	 */
	@Override
	public void onShare(Platform platform,
			Platform.ShareParams paramsToShare) {
		paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
		platform.setPlatformActionListener(this);

		// For Wechat the title is cleared and the text is title plus description; other platforms
		// keep the title and get the same text.
		if (platform.getName().equalsIgnoreCase("Wechat")) {
			paramsToShare.setTitle(null);

			paramsToShare.setText(shareItem.getTitle()
					+ shareItem.getDescription());
		} else
			paramsToShare.setText(shareItem.getTitle()
					+ shareItem.getDescription());

		if (platform != null) {
			if (platform.getName().equalsIgnoreCase("QQ")
					&& shareItem != null) {
				Log.d(TAG, "onShare:" + platform.getName());
			}
		}
	}

	/**
	 * Outcome callbacks only post a code; the toast itself is shown by myHandler on its thread.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		if (myHandler != null) {
			myHandler.sendEmptyMessage(SHARE_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		if (shareItem != null && platform != null) {
			platform.getName().equalsIgnoreCase("QQ");
		}
		if (myHandler != null)
			myHandler.sendEmptyMessage(SHARE_OK);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		if (myHandler != null) {
			myHandler.sendEmptyMessage(SHARE_ERRO);
		}
	}

	/**
	 * Logs the response body of an async HTTP request on failure and on success.
	 */
	private class MyTextHttpResponseHandler extends TextHttpResponseHandler {
		@Override
		public void onFailure(int arg0, Header[] arg1, String arg2,
				Throwable arg3) {
			Log.d(TAG, "onFailure arg2:" + arg2);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {
			Log.d(TAG, "onSuccess arg2:" + arg2);
		}

	}

}
