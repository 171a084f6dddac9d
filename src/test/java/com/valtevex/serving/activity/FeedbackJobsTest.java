/*
 * Drives the feedback flow end to end against the test shop server. A user is first registered and
 * logged in through the My tab's register screen. Then the feedback row is opened, a message is
 * typed and sent, and the sent message and the attached contact are read back through the feedback
 * library. Each test logs out afterwards.
 */
package com.valtevex.serving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.umeng.fb.FeedbackAgent;
import com.valtevex.serving.AppRun;
import com.valtevex.serving.AppTest;
import com.valtevex.serving.R;
import com.valtevex.serving.user.LocalUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.shopserver.ShopServer;

/** Feedback from the My tab, sent with the user's contact. */
public class FeedbackJobsTest extends AppTest {
	@Before
	public void setUp() throws Exception {
		UpdateJobsTest.newProcess();
	}

	@After
	public void tearDown() {
		// Logging out clears the user that register stored, so the next test starts with no
		// logged-in user.
		LocalUserInfo.logout(RuntimeEnvironment.getApplication());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Registers a new user from the My tab's register entry (which also logs in). */
	static void register(MainActivity main, String mobile) {
		main.findViewById(R.id.id_main_page_my_layout).performClick();
		main.findViewById(R.id.id_fragment_register).performClick();
		RegisterActivity reg = AppRun.next(main, RegisterActivity.class);
		type(reg, R.id.et_login_username, mobile);
		reg.findViewById(R.id.id_code_time).performClick();
		// The code request must be answered before the server can hand out the SMS code read on
		// the next line.
		AppRun.waitForReplies();
		type(reg, R.id.et_register_chechnum, ShopServer.smsCode(mobile));
		type(reg, R.id.et_register_password, "pw");
		type(reg, R.id.et_register_password_sure, "pw");
		reg.findViewById(R.id.txt_reigister_commit).performClick();
		AppRun.waitForReplies();
		assertTrue(LocalUserInfo.isUserInfoValid());
	}

	@Test
	public void feedbackRowOpensFeedbackAndSendsWithTheUsersContact() {
		MainActivity main = AppRun.launch();
		register(main, "13900000021");
		main.findViewById(R.id.id_fragmentmine_rl_feedback).performClick();
		FeedbackAcitivity feedback = AppRun.next(main, FeedbackAcitivity.class);
		type(feedback, R.id.umeng_fb_send_content, "配送很快");
		feedback.findViewById(R.id.umeng_fb_send_btn).performClick();
		AppRun.waitForReplies();
		// A successful send clears the input box and puts the message into the conversation shown
		// on screen.
		assertEquals("", ((EditText) feedback.findViewById(R.id.umeng_fb_send_content)).getText().toString());
		assertTrue(AppRun.texts(feedback.getWindow().getDecorView()).contains("配送很快"));
		FeedbackAgent agent = new FeedbackAgent(feedback);
		List<String> sent = agent.getMessages();
		assertEquals("配送很快", sent.get(sent.size() - 1));
		Map<String, String> contact = agent.getUserInfo().getContact();
		// The contact carries the registered mobile as the user name and the id set by the login.
		assertEquals("13900000021", contact.get("用户名"));
		assertEquals(String.valueOf(LocalUserInfo.suserid), contact.get("用户ID"));
	}
}
