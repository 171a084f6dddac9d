// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent): keeps the user info it is
// given and the messages sent through it, shared by all agents as the SDK stores them for the app;
// sync and updateUserInfo have no server to talk to.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {
	/** Messages sent by the user, oldest first, shared by all agents (the app makes several). */
	private static final List<String> sMessages = new ArrayList<>();
	private static UserInfo sUserInfo;

	public FeedbackAgent(Context context) {
	}

	public UserInfo getUserInfo() {
		return sUserInfo;
	}

	public void setUserInfo(UserInfo info) {
		sUserInfo = info;
	}

	public void sync() {
	}

	public boolean updateUserInfo() {
		return true;
	}

	/** Sends nothing: the message is kept and read back through getMessages. */
	public void sendMessage(String text) {
		sMessages.add(text);
	}

	public List<String> getMessages() {
		return sMessages;
	}
}
