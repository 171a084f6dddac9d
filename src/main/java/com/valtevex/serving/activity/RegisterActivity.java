/*
 * Serves both phone registration and, when the Intent extra type is 2, password reset; each needs
 * an SMS code. Tapping the code button checks the phone and calls getSMS, which starts a
 * 180-second countdown on the Handler and sends a signed request. Any error shown through
 * updatePhoneErrTip also stops that countdown. Tapping commit runs register, which checks the code
 * and both passwords and sends an MD5 of the password. On errcode 0 a reset just finishes, while a
 * registration stores the login, posts LoginEvent and opens the main screen. The type field, set
 * in initView, picks the title, button text, endpoint and request fields.
 */
package com.valtevex.serving.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.event.LoginEvent;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.UserInfo;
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

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseFragmentActivity {
	private EditText phoneNum;
	private TextView phoneErrTipView;
	private String phoneText;
	protected Toast toast;
	/**
	 * 2 selects password reset; any other value registers, though only 1 adds the login field.
	 */
	private int type=1;
	private Button tvGetCode;
	private static final int TIMER = 1;
	/**
	 * Countdown length in seconds.
	 */
	private static final int VALID_TIME = 180;
	/**
	 * Seconds left; it equals VALID_TIME whenever no countdown is running.
	 */
	private int time = VALID_TIME;

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each TIMER message shows the current count, then decrements and reschedules itself
			// 1000 ms later; starting at 180, the button shows 180 on the first tick, 179 on the
			// next, and after 0 is shown it resets.
			switch (msg.what) {
			case TIMER:
				tvGetCode.setText(time + " 秒");
				if (time == 0) {
					resetGetSMSBtnStatus();
				} else {
					time--;
					myHandler.sendEmptyMessageDelayed(TIMER, 1000);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		myHandler.removeMessages(TIMER);// the countdown ends with the screen
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// initView runs first because it sets type, which initTopBar reads to choose the title.
		initView();
		initTopBar();
	}

	protected void initView() {
		super.initView();
		phoneErrTipView = (TextView) findViewById(R.id.id_register_phone_tip);
		tvGetCode = (Button) findViewById(R.id.id_code_time);
		tvGetCode.setOnClickListener(this);
		Button btnRegister = (Button) findViewById(R.id.txt_reigister_commit);
		btnRegister.setOnClickListener(this);
		phoneNum = (EditText) findViewById(R.id.et_login_username);
		if (getIntent()!=null) {
			type = getIntent().getIntExtra("type", 1);
			View yaoqingcode = findViewById(R.id.user_yaoqing_ll);
			if (type==2) {
				yaoqingcode.setVisibility(View.GONE);
				btnRegister.setText(R.string.user_getpassword);
			}else {
				yaoqingcode.setVisibility(View.VISIBLE);
			}
		}
		customToast();
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.txt_reigister_commit) {
			register();
		} else if (v.getId() == R.id.id_code_time) {
			String phone = phoneNum.getText().toString();
			Log.d("RegisterActivity", "onClick:" + phone);
			if (Utils.checkphone(phone)) {
				updatePhoneErrTip(false, null);
				// A repeat tap for the same phone while the countdown runs (time above 0 and below
				// VALID_TIME) sends nothing; a different number always triggers a new request.
				if (!(phoneText != null && phoneText.equals(phone) && time > 0 && time < VALID_TIME)) {
					phoneText = phone;
					getSMS(phone);
				}
			} else
				updatePhoneErrTip(true, null);
		}
	}

	/**
	 * Dropping pending ticks stops the countdown, and restoring time to VALID_TIME lets the same
	 * phone request a code again.
	 */
	private void resetGetSMSBtnStatus() {
		myHandler.removeMessages(TIMER);
		tvGetCode.setTextColor(Color.WHITE);
		tvGetCode.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_register_getcode_selecter));
		tvGetCode.setText(R.string.get_rand_code);
		time = VALID_TIME;
	}

	/**
	 * A null tip shows the default phone error text, and any error also resets the code button, so
	 * a bad phone or failed SMS request ends the countdown.
	 */
	private void updatePhoneErrTip(boolean hasErr, String tip) {
		if (phoneErrTipView != null) {
			phoneErrTipView.setVisibility(hasErr ? View.VISIBLE : View.GONE);
			if (tip == null) {
				phoneErrTipView.setText(R.string.register_phone_errtip);
			} else
				phoneErrTipView.setText(tip);
		}
		if (hasErr) {
			resetGetSMSBtnStatus();
		}
	}

	private void register() {
		final String phone = phoneNum.getText().toString();
		if (!Utils.checkphone(phone)) {
			updatePhoneErrTip(true, null);
		} else {
			updatePhoneErrTip(false, null);
			EditText pwdView = (EditText) findViewById(R.id.et_register_password);
			final String pwd1 = pwdView.getText().toString();
			EditText pwdView2 = (EditText) findViewById(R.id.et_register_password_sure);
			final String pwd2 = pwdView2.getText().toString();
			EditText SMSView = (EditText) findViewById(R.id.et_register_chechnum);
			final String smscode = SMSView.getText().toString();
			// An empty or whitespace-only code stops here, before the passwords are checked.
			if (smscode == null || smscode.trim().isEmpty()) {
				ToastUtils.ShowToast(R.string.get_smd_code_empty);
				return;
			}
			TextView pwdTip = (TextView) findViewById(R.id.id_register_password_sure_tip);
			// Both passwords must be non-blank and equal; otherwise the tip is shown and no
			// request is sent.
			if (pwd1 == null || pwd2 == null || pwd2.trim().isEmpty()
					|| pwd1.trim().isEmpty() || !pwd1.equals(pwd2)) {
				pwdTip.setVisibility(View.VISIBLE);
				pwdTip.setText(R.string.register_password_sure_errtip);
			} else {
				pwdTip.setVisibility(View.GONE);
				EditText et_inviter = (EditText) findViewById(R.id.ed_yaoqing_code);
				final String inviter = et_inviter.getText().toString();
				Map<String, String> map1 = new HashMap<>();
				map1.put("mobile", phone);
				// Only the MD5 hash of the password is sent, and pwd2 equals pwd1 at this point.
				map1.put("pwd", MD5.encrypt(pwd2));
				if (type==1) {
					map1.put("login", "1");
				}
				map1.put("smscode", smscode);
				// The inviter field is sent even in reset mode, where its row is hidden, possibly
				// as an empty string.
				map1.put("inviter", inviter);
				if (toast != null) {
					toast.show();
				}
				// The custom toast acts as a progress indicator and is cancelled in both the
				// failure and success handlers.
				RestClient.getInstance().get(type==2?UrlUtils.GET_PWD:UrlUtils.SMS_REGISTER, map1,
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								if (toast != null) {
									toast.cancel();
								}
								ToastUtils.ShowToast(R.string.addr_oprator_err);
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								if (toast != null) {
									toast.cancel();
								}
								BaseJsonMode basejson = JSON.parseObject(arg2,
										BaseJsonMode.class);
								Log.d(TAG, "注册成功:" + arg2);
								Log.d(TAG, "注册成功:" + basejson.getValue());
								if (basejson.getErrcode() == 0) {
									phoneErrTipView.setVisibility(View.GONE);
									if (type==2) {
										ToastUtils.ShowToast(R.string.user_getpassword_ok);
										finish();
									}else {
										LocalUserInfo.login(
												getApplicationContext(),
												basejson.getValue());
										EventBus.getDefault().post(
												new LoginEvent(1));
										UserInfo userInfo = JSON.parseObject(
												basejson.getValue(),
												UserInfo.class);
										String tip = getText(
												R.string.regisiter_ok_tip)
												.toString();
										// The literal "num" in the tip is replaced by the user's
										// count, e.g. a count of 5 puts "5" in its place.
										ToastUtils.ShowToast(tip.replace("num",
												userInfo.getCount() + ""));
										finish();
										StartActivityUtils
										.startMainAcitivity(RegisterActivity.this);
									}
								
								} else
									ToastUtils.ShowToast(basejson.getMessage());
							}
						});

			}
		}
	}

	/**
	 * The countdown starts before the request is sent, so a failure goes through updatePhoneErrTip
	 * and resets the button.
	 */
	private void getSMS(String phone) {
		time = VALID_TIME;
		myHandler.sendEmptyMessageDelayed(TIMER, 1000);
		tvGetCode.setTextColor(0xff999999);
		tvGetCode.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btn_register_time_selecter));
		tvGetCode.setText(time + " 秒");
		Map<String, String> map = new HashMap<>();
		// The channel is 2 for password reset and 1 otherwise, and it is sent both as a field and
		// inside the signature.
		int it = type==2?2:1;
		// request signature: MD5 of "phone@channel@salt"
		String key = MD5.encrypt(phone+"@"+it+"@SIGN_SALT_PLACEHOLDER");
		map.put("mobile", phone);
		map.put("channel", it+"");
		map.put("sign", key);
		Log.d("RegisterActivity", "getSMS:" + phone);
		RestClient.getInstance().get(UrlUtils.SMS_GET, map,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						updatePhoneErrTip(true,
								getText(R.string.get_rand_code_err).toString());
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						BaseJsonMode basejson = JSON.parseObject(arg2,
								BaseJsonMode.class);
						if (basejson.getErrcode() == 0) {
							phoneErrTipView.setVisibility(View.GONE);
							ToastUtils.ShowToast(R.string.get_rand_code_ok);
						} else
							updatePhoneErrTip(true, basejson.getMessage());
					}
				});
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			if (type==2) {
				mCommonTopBar.mMidTextView
				.setText(R.string.user_getpassword);
			}else {
				mCommonTopBar.mMidTextView
				.setText(R.string.user_register);
			}
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
		}
	}

	/**
	 * Builds the progress toast once: the is_do_register text centred on screen with a y offset of
	 * -200.
	 */
	protected void customToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_progress,
				(ViewGroup) findViewById(R.id.llToast));
		TextView tv = (TextView) layout.findViewById(R.id.id_loading_tv_remind);
		tv.setText(R.string.is_do_register);
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, -200);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

	}
}
