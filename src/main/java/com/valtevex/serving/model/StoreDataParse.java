/*
 * Converts JSON between a web page and the app: the (int, String) constructor parses an incoming
 * share or login message into a nested holder object, and the other constructor builds an outgoing
 * login-callback JSON string from LocalUserInfo. nType records which kind was chosen, and isValid
 * is true only when that parse or build step completed.
 */
package com.valtevex.serving.model;

import android.content.Context;
import android.util.Log;

import com.valtevex.serving.user.LocalUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreDataParse {

	private static final String TAG = "StoreDataParse";
	public static final int TYPE_NULL = 0;
	public static final int TYPE_WEB2APP_SHARE = 1;
	public static final int TYPE_WEB2APP_LOGIN = 2;
	public static final int TYPE_WEB2APP_LOGIN_CHECK = 3;
	public static final int TYPE_APP2WEB_LOGINBACK = 4;

	public int nType = TYPE_NULL;
	public boolean isValid = false;

	public class Web2AppLogin {
		public boolean need_login = false;
		public boolean need_callback = false;

		/**
		 * When bisLoginCheck is false, need_login is forced true without being read; need_callback
		 * is always required. For {"need_callback":true} a plain login returns true, while a login
		 * check throws on the missing need_login and returns false.
		 */
		public boolean ParseJson(String sJson, boolean bisLoginCheck) {
			boolean lRet = false;
			if (sJson == null || sJson.isEmpty()) {
				return lRet;
			}
			JSONObject jsonObj;

			try {
				jsonObj = new JSONObject(sJson);
				if (bisLoginCheck) {
					need_login = jsonObj.getBoolean("need_login");
				}
				else {
					need_login = true;
				}

				need_callback = jsonObj.getBoolean("need_callback");
				lRet = true;

			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "JSONException");
			}


			return lRet;
		}
	}

	private class App2WebLoginCallback {
		public boolean success = false;
		public String sJson = "";

		public App2WebLoginCallback(boolean success, String userId, String encode, Context context) {
			this.success = success;
		}

		public String getsJson() {
			return sJson;
		}

		/**
		 * Values come from LocalUserInfo's static fields plus success; on a JSONException sJson
		 * keeps its previous value, which starts as an empty string.
		 */
		public void Gen2Json() {

			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("success", success);
				jsonObj.put("ukey", LocalUserInfo.suKey);
				jsonObj.put("userid", LocalUserInfo.suserid);
				jsonObj.put("mobile", LocalUserInfo.smobile);

				sJson = jsonObj.toString();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	// 用户分享
	public class Web2AppShare {
		public String img_url = "";
		public String share_content = "";
		public String share_title = "";
		public String share_link = "";

		public int share_Id = 65535;
		public int type = 0;

		/**
		 * The four string keys are required and a missing one makes this return false, though
		 * fields read before the failure stay changed; share_id and type are optional and keep
		 * 65535 and 0 when absent.
		 */
		public boolean ParseJson(String sJson) {
			boolean lRet = false;
			if (sJson == null || sJson.isEmpty()) {
				return lRet;
			}
			JSONObject jsonObj;

			try {
				jsonObj = new JSONObject(sJson);
				img_url = jsonObj.getString("img_url");
				share_content = jsonObj.getString("share_content");
				share_title = jsonObj.getString("share_title");
				share_link = jsonObj.getString("share_link");

				if (jsonObj.has("share_id")) {
					share_Id = jsonObj.getInt("share_id");
				}

				if (jsonObj.has("type")) {
					type = jsonObj.getInt("type");
				}

				lRet = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}


			return lRet;
		}

	}

	private Web2AppShare web2app_shareItem = null;
	private Web2AppLogin web2app_loginitem = null;

	private App2WebLoginCallback app2web_logincallback = null;

	public StoreDataParse(int nType, String sJson) {


		this.nType = nType;

		// Any type other than share, login or login check creates no holder, leaving isValid false
		// and both getters returning null.
		if (nType == TYPE_WEB2APP_SHARE) {
			web2app_shareItem = new Web2AppShare();

			isValid = web2app_shareItem.ParseJson(sJson);
		}
		else
		if (nType == TYPE_WEB2APP_LOGIN || nType == TYPE_WEB2APP_LOGIN_CHECK) {
			web2app_loginitem = new Web2AppLogin();
			Log.d(TAG, "" + sJson);
			isValid = web2app_loginitem.ParseJson(sJson, nType == TYPE_WEB2APP_LOGIN_CHECK);
		}

	}

	// app to web
	public StoreDataParse(Context context, boolean success, String userId, String encode) {
		nType = TYPE_APP2WEB_LOGINBACK;
		app2web_logincallback = new App2WebLoginCallback(success, userId, encode, context);

		// With a null or empty encode the JSON is never generated, so isValid stays false and
		// GetJsonData returns an empty string.
		if (encode != null && !encode.isEmpty()) {
			app2web_logincallback.Gen2Json();
			isValid = true;
		}
	}

	public boolean isValid() {
		return isValid;
	}

	public String GetJsonData() {
		String sJson = "";
		// Only the callback constructor creates app2web_logincallback, so objects built by the
		// parsing constructor return an empty string even for login types.
		if (nType == TYPE_WEB2APP_LOGIN || nType == TYPE_WEB2APP_LOGIN_CHECK || nType == TYPE_APP2WEB_LOGINBACK) {
			if (app2web_logincallback != null) {
				sJson = app2web_logincallback.getsJson();
			}
		}

		return sJson;
	}

	public Web2AppShare getWeb2app_shareItem() {
		return web2app_shareItem;
	}



	public Web2AppLogin getWeb2app_loginitem() {
		return web2app_loginitem;
	}


}
