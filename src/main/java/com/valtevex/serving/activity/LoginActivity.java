/*
 * Checks the phone number and password locally, then sends them in one GET with the password
 * hashed. On errcode 0 it stores the reply's value through LocalUserInfo, posts a LoginEvent and
 * finishes. A progress toast is built in initView, shown just before the request and cancelled in
 * both callbacks. The activity stays registered on the EventBus from onCreate until onDestroy, so
 * a LoginEvent posted from any screen closes it, including its own.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.event.LoginEvent;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.MD5;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.UrlUtils;
import com.valtevex.serving.utils.Utils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：登录. Mobile and password (sent as MD5, like RegisterActivity); links to register and to
 * the forgotten-password screen. Closes on any LoginEvent, so a login made by registering from
 * here closes it too.
 */
public class LoginActivity extends BaseFragmentActivity {
	protected Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initTopBar();
		// Registration is paired with the unregister call in onDestroy. Without that call, the bus
		// would keep delivering events to a destroyed activity.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView.setText(R.string.login);
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		findViewById(R.id.txt_login_commit).setOnClickListener(this);
		findViewById(R.id.txt_register).setOnClickListener(this);
		findViewById(R.id.txt_findpwd).setOnClickListener(this);
		// The toast must exist before login() calls toast.show(), so it is built here, during view
		// setup.
		customToast();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.txt_login_commit) {
			login();
		} else if (v.getId() == R.id.txt_register) {
			StartActivityUtils.startRegisterActivity(this);
		} else if (v.getId() == R.id.txt_findpwd) {
			StartActivityUtils.startForgetPwdActivity(this);
		}
	}

	private void login() {
		// Only the phone number is trimmed.
		String phone = ((EditText) findViewById(R.id.et_login_username)).getText().toString().trim();
		// The password is hashed exactly as typed; trimming applies only to the emptiness check
		// below. For example, "  " is rejected, while " ab" is sent with its space included in the
		// hash.
		String pwd = ((EditText) findViewById(R.id.et_login_password)).getText().toString();
		// An invalid number stops here, before any toast or request.
		if (!Utils.checkphone(phone)) {
			ToastUtils.ShowToast(R.string.register_phone_errtip);
			return;
		}
		if (pwd.trim().isEmpty()) {
			ToastUtils.ShowToast(R.string.userPassword_hint);
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("mobile", phone);
		map.put("pwd", MD5.encrypt(pwd));
		// The toast is LENGTH_SHORT, so it may disappear before the reply arrives. Cancelling it
		// in both callbacks removes it if it is still showing.
		toast.show();
		RestClient.getInstance().get(UrlUtils.SMS_LOGIN, map, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				toast.cancel();
				ToastUtils.ShowToast(R.string.addr_oprator_err);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				toast.cancel();
				BaseJsonMode basejson = JSON.parseObject(arg2, BaseJsonMode.class);
				if (basejson.getErrcode() == 0) {
					// The user data is stored before the event is posted, so handlers that read
					// LocalUserInfo see the new login.
					LocalUserInfo.login(getApplicationContext(), basejson.getValue());
					// This activity's own onEvent also receives this event.
					EventBus.getDefault().post(new LoginEvent(1));
					finish();
				} else {
					ToastUtils.ShowToast(basejson.getMessage());
				}
			}
		});
	}

	/**
	 * Any LoginEvent closes this screen, whatever its type argument.
	 */
	public void onEvent(LoginEvent ev) {
		finish();
	}

	protected void customToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_progress, (ViewGroup) findViewById(R.id.llToast));
		((TextView) layout.findViewById(R.id.id_loading_tv_remind)).setText(R.string.is_do_login);
		toast = new Toast(getApplicationContext());
		// Centred, then moved 200 pixels up from the centre by the negative y offset.
		toast.setGravity(Gravity.CENTER, 0, -200);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here ends the event subscription that onCreate started.
		EventBus.getDefault().unregister(this);
	}
}
