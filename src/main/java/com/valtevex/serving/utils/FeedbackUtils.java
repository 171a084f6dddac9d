/*
 * Wraps a single Umeng FeedbackAgent in a lazily created singleton. It opens the feedback screen,
 * syncs replies, and pushes the current account's mobile number and user id, read from
 * LocalUserInfo's static fields, into the agent's contact map.
 */
package com.valtevex.serving.utils;

import android.content.Context;
import android.content.Intent;

import com.valtevex.serving.R;
import com.valtevex.serving.activity.FeedbackAcitivity;
import com.valtevex.serving.user.LocalUserInfo;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：友盟反馈工具类
 */
public class FeedbackUtils {
	private FeedbackAgent agent;
	private static FeedbackUtils instance = null;
	public static FeedbackUtils getInstance(Context context){
		// Only the first caller's context builds the agent; contexts passed later are used only as
		// method arguments.
		if(instance==null){
			instance = new FeedbackUtils();
			instance.agent = new FeedbackAgent(context);
		}
		return instance;
	}
	public void openFeedbackActivity(Context context) {
		startFeedbackActivity(context);
	}

	/**
	 * 打开反馈页面
	 */
	public void startFeedbackActivity(Context context) {
		// A failure to start the activity is printed, not thrown.
		try {
			Intent intent = new Intent();
			intent.setClass(context, FeedbackAcitivity.class);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步开发者反馈、用户回复等信息
	 */
	public void synFeedBack(Context context) {
		if(agent!=null){
			agent.sync();
		}	
	}
	public void setUserInfo(Context context) {
		if(agent!=null){
			// 个人信息的联系方式（可选）
			UserInfo info = agent.getUserInfo();
			if(info == null){
				info = new UserInfo();
			}
			// Existing contact entries are kept; only the two keys labelled by string resources
			// are overwritten. When no one is logged in, the id is sent as "0".
			Map<String, String> contact = info.getContact();
			if(contact == null){
				contact = new HashMap<String, String>();
			}
			//自定义数据，例如用户名、ID等
			contact.put(context.getText(R.string.feed_back_username).toString(), LocalUserInfo.smobile);
			contact.put(context.getText(R.string.feed_back_userid).toString(), LocalUserInfo.suserid+"");
			info.setContact(contact);
			agent.setUserInfo(info); // 设定到这个对象
			// The update runs on a new thread so callers such as loadUserInfo return without
			// waiting for it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					agent.updateUserInfo();
				}
			}).start();
		}
	}
}
