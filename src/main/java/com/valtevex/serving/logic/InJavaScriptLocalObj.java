/*
 * Bridge object whose @JavascriptInterface methods a WebView page can call: login state, the
 * cached account JSON, sharing, channel, app version, IMEI, clipboard, toast, closing the activity
 * and opening login. It also listens to the accelerometer for a shake feature: the page switches
 * it on, and onSensorChanged calls the page's yiyiApp2Web_shakeOK(). The host should call
 * onDestroy so the sensor listener is unregistered. url, isInEatPayEvent and commID are only
 * stored here for the host, with getters and setters.
 */
package com.valtevex.serving.logic;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valtevex.serving.R;
import com.valtevex.serving.model.ShareItem;
import com.valtevex.serving.model.StoreDataParse;
import com.valtevex.serving.update.ApkUpdate;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.ACache;
import com.valtevex.serving.utils.ShareUtils;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.Utils;

/**
 * @ClassName: InJavaScriptLocalObj
 * @Description: 商采Web页面需要调用本地功能的统一入口
 */
public class InJavaScriptLocalObj implements SensorEventListener {
	Context context;
	FragmentManager fragmentManager;
	private WebView webView;
	private SensorManager sensorManager = null;
	private Vibrator vibrator = null;

	private String url;//当前url
	private boolean isInEatPayEvent = false;
	private long commID;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isInEatPayEvent() {
		return isInEatPayEvent;
	}

	public void setInEatPayEvent(boolean isInEatPayEvent) {
		this.isInEatPayEvent = isInEatPayEvent;
	}

	public long getCommID() {
		return commID;
	}

	public void setCommID(long commID) {
		this.commID = commID;
	}

	public InJavaScriptLocalObj(Context context, FragmentManager fragmentManager, WebView webView) {
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.webView = webView;
	}

	public void onDestroy() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@JavascriptInterface
	public String valtevexWeb2App_LoginCheck(String strJsonParam) {
		StoreDataParse parseData = new StoreDataParse(StoreDataParse.TYPE_WEB2APP_LOGIN_CHECK,
				strJsonParam);

		long accountId = LocalUserInfo.suserid;

		StoreDataParse LoginBackData = new StoreDataParse(context, accountId > 0,
				accountId + "", LocalUserInfo.suKey);

		if (parseData.isValid()) {
			StoreDataParse.Web2AppLogin loginData = parseData.getWeb2app_loginitem();
			if (accountId == 0) {
				boolean need_login = loginData.need_login;
			}
		}
		return LoginBackData.GetJsonData();
	}

	@JavascriptInterface
	public String valtevexWeb2App_getCurUserInfo() {
		String jsondata = ACache.get(context).getAsString(LocalUserInfo.ACCOUNT_KEY);
		return jsondata;
	};

	@JavascriptInterface
	public void valtevexWeb2App_share(String strJsonShareData) {
		StoreDataParse parseData = new StoreDataParse(StoreDataParse.TYPE_WEB2APP_SHARE,
				strJsonShareData);
		// If the parsed share data is invalid, nothing is shown.
		if (parseData.isValid()) {
			StoreDataParse.Web2AppShare shareData = parseData.getWeb2app_shareItem();
			ShareItem item = new ShareItem();
			item.setDescription(shareData.share_content);
			item.setImageurl(shareData.img_url);
			item.setShareUrl(shareData.share_link);
			item.setTitle(shareData.share_title);
			ShareUtils.getInstance().showExternalShare(context, item);
		}
	}

	//摇一摇
	//yiyiWeb2App_openShake(ifOpenShake,ifOpenVibration)
	//ifOpenShake:'1'/'0',表示打开或者关闭摇一摇功能
	//ifOpenVibration:'1'/'0',摇到后，客户是否让手机震动
	//摇到后回调yiyiApp2Web_shakeOK()
	@JavascriptInterface
	public void yiyiWeb2App_openShake(String ifOpenShake, String ifOpenVibration) {
		// "1" fetches the sensor manager, gets a vibrator only when ifOpenVibration is also "1",
		// and registers for the accelerometer. Any other value unregisters and drops the manager.
		if (ifOpenShake != null && ifOpenShake.equals("1")) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			vibrator = null;
			if (ifOpenVibration != null && ifOpenVibration.equals("1")) {
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		} else if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		int sensorType = event.sensor.getType();
		float[] values = event.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// Fires when any axis is above 17 in absolute value, for example values {2, 18.3,
			// 9.8}. Every such event fires again, so a long shake can call the page several times.
			if ((Math.abs(values[0]) > 17.0F || Math.abs(values[1]) > 17.0F || Math
					.abs(values[2]) > 17.0F)) {
				// A javascript: URL runs the callback inside the loaded page.
				webView.loadUrl("javascript:yiyiApp2Web_shakeOK()");
				if (vibrator != null) {
					// Vibrates for 500 ms, and only if vibration was asked for when the shake
					// feature was opened.
					vibrator.vibrate(500);
				}
			}
		}
	}

	@JavascriptInterface
	public String valtevexWeb2App_getChannel() {
		return Utils.getChannelName();
	}

	@JavascriptInterface
	public String valtevexWeb2App_getAppVer() {
		return ApkUpdate.versionName;
	}

	@JavascriptInterface
	public void valtevexWeb2App_close() {
		// Assumes the context is an Activity; any other context makes this cast throw
		// ClassCastException.
		Activity activity = (Activity) context;
		activity.finish();
	}

	@JavascriptInterface
	public String valtevexWeb2App_getImei() {
		return Utils.getIMEI(context);
	}

	@JavascriptInterface
	public void valtevexWeb2App_openLoginActivity() {
		StartActivityUtils.startLoginActivity(context);
	}

	@JavascriptInterface
	public void valtevexWeb2App_showToast(String text) {
		ToastUtils.showLong(context, text);
	}

	@JavascriptInterface
	public void valtevexWeb2App_copy(String strContent) {
		// Null or empty text is ignored and no toast is shown.
		if (strContent != null && !strContent.isEmpty()) {
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("simple text", strContent);
			cmb.setPrimaryClip(clip);
			ToastUtils.showLong(context, context.getString(R.string.copy_success));
		}
	}
}
