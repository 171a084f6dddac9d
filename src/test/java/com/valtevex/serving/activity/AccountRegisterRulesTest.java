/*
 * Robolectric tests for RegisterActivity's checks and its "get code" button. Refusals appear
 * either as toasts or as tip TextViews, and shown() reads a tip as empty while it is hidden. The
 * verification code is read from ShopServer.smsCode, and time is advanced with AppRun.passSeconds
 * to drive the countdown label.
 */
package com.valtevex.serving.activity;

import static com.valtevex.serving.activity.AccountJobsTest.click;
import static com.valtevex.serving.activity.AccountJobsTest.fill;
import static com.valtevex.serving.activity.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.TextView;

import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.user.LocalUserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.shopserver.ShopServer;

/** The register screen's refusals and its "get code" countdown. */
public class AccountRegisterRulesTest extends AppTest {
	/**
	 * Returns the text only while the view is VISIBLE and "" otherwise, so a hidden tip with stale
	 * text still compares equal to "".
	 */
	static String shown(RegisterActivity reg, int id) {
		TextView t = (TextView) reg.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	@Test
	public void refusalsShown() {
		RegisterActivity reg = AppRun.build(RegisterActivity.class, null);
		type(reg, R.id.et_login_username, "12345");
		click(reg, R.id.id_code_time);
		// A five-digit number is refused at the tip, and the button keeps its label, so no
		// countdown has started.
		assertEquals("请输入正确的手机号码", shown(reg, R.id.id_register_phone_tip));
		assertEquals("获取验证码", shown(reg, R.id.id_code_time));
		type(reg, R.id.et_login_username, "13800000011");
		click(reg, R.id.id_code_time);
		// With a valid eleven-digit number the phone tip is hidden again; the code request goes
		// out, and its code is read back at the next step.
		assertEquals("", shown(reg, R.id.id_register_phone_tip));
		click(reg, R.id.txt_reigister_commit);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		String code = ShopServer.smsCode("13800000011");
		type(reg, R.id.et_register_chechnum, code);
		type(reg, R.id.et_register_password, "a1");
		type(reg, R.id.et_register_password_sure, "a2");
		click(reg, R.id.txt_reigister_commit);
		assertEquals("两次输入的密码不一致", shown(reg, R.id.id_register_password_sure_tip));
		type(reg, R.id.et_register_password_sure, "a1");
		// This always builds a wrong code of the same length: it drops the first character and
		// appends '9', or '0' when the first was '9'. For example, "4821" becomes "8219" and
		// "9999" becomes "9990". A result could only match if every character equalled the
		// appended one, which the choice of '9' or '0' rules out.
		type(reg, R.id.et_register_chechnum, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
		click(reg, R.id.txt_reigister_commit);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The mismatch tip from the earlier attempt is hidden once both password fields match.
		assertEquals("", shown(reg, R.id.id_register_password_sure_tip));
		// A ten-digit number is caught again at commit time, not only at "get code".
		type(reg, R.id.et_login_username, "1380000001");
		click(reg, R.id.txt_reigister_commit);
		assertEquals("请输入正确的手机号码", shown(reg, R.id.id_register_phone_tip));
		assertFalse(LocalUserInfo.isUserInfoValid() || reg.isFinishing());

		// Completes a real registration of "13800000011", so a second register screen must refuse
		// this number when it asks for a code.
		fill(reg, "13800000011", "a1");
		RegisterActivity again = AppRun.build(RegisterActivity.class, null);
		type(again, R.id.et_login_username, "13800000011");
		click(again, R.id.id_code_time);
		assertEquals("该手机号已注册", shown(again, R.id.id_register_phone_tip));
		assertEquals("获取验证码", shown(again, R.id.id_code_time));
	}

	@Test
	public void codeCountdown() {
		RegisterActivity reg = AppRun.build(RegisterActivity.class, null);
		type(reg, R.id.et_login_username, "13800000012");
		click(reg, R.id.id_code_time);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		String code = ShopServer.smsCode("13800000012");
		AppRun.passSeconds(2);
		// Two seconds into the countdown the label reads "179 秒".
		assertEquals("179 秒", shown(reg, R.id.id_code_time));
		click(reg, R.id.id_code_time);
		// Tapping while the countdown runs leaves the issued code unchanged.
		assertEquals(code, ShopServer.smsCode("13800000012"));
		// 240 seconds is well past the countdown, so the label returns and the next tap issues a
		// different code.
		AppRun.passSeconds(240);
		assertEquals("获取验证码", shown(reg, R.id.id_code_time));
		click(reg, R.id.id_code_time);
		assertNotEquals(code, ShopServer.smsCode("13800000012"));
	}
}
