/*
 * Base for the app's screens: it names TAG after the concrete class, wires the shared top bar so
 * the left button finishes the screen and the right one opens an action sheet for a phone call,
 * and reports pause and resume to MobclickAgent. Subclasses must call initTopBar after
 * setContentView, since it finds the bar by id. A small task helper runs runTask on a new thread
 * and hands its Message back through a Handler created on the activity's thread to
 * notifyTaskCompleted.
 */
package com.valtevex.serving.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.valtevex.serving.R;
import com.valtevex.serving.interfaces.CommonTopBarClick;
import com.valtevex.serving.ui.ActionSheet;
import com.valtevex.serving.ui.CommonTopBar;
import com.valtevex.serving.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity implements
		CommonTopBarClick, View.OnClickListener {

	protected String TAG = BaseFragmentActivity.class.getSimpleName();
	protected CommonTopBar mCommonTopBar;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// TAG takes the subclass's simple name, e.g. AddrModifyActivity, so log lines name the
		// actual screen.
		TAG = getClass().getSimpleName();
		mContext = BaseFragmentActivity.this;
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClickLeft() {
		BaseFragmentActivity.this.finish();
	}

	@Override
	public void onClickRight() {
		startPhoneCall();
	}

	class PhoneCallListener implements ActionSheet.ActionSheetListener {

		public PhoneCallListener() {
		}

		@Override
		public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			// Index 1 is the second entry of R.array.phone_call. ACTION_CALL dials at once and
			// needs the CALL_PHONE permission; any other index does nothing.
			if (index == 1) {
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:4000000000"));
				startActivity(intent);
			}

		}

		@Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		}
	}

	protected void startPhoneCall() {
		String[] subName = getResources().getStringArray(R.array.phone_call);
		// The theme is set before building so that the sheet picks up the iOS7 style.
		this.setTheme(R.style.ActionSheetStyleiOS7);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(getText(R.string.cancel).toString())
				.setOtherButtonTitles(subName).setCancelableOnTouchOutside(true)
				.setListener(new PhoneCallListener()).show();
	}

	protected void initView() {
	}

	protected void initTopBar() {
		mCommonTopBar = (CommonTopBar) findViewById(R.id.id_activity_topbar);
		if (mCommonTopBar != null) {
			mCommonTopBar.setmCommonTopBarClick(this);
			mCommonTopBar.mLeftTextView
					.setBackgroundResource(R.drawable.app_back);
			mCommonTopBar.mLeftTextView.setText("");
		}
	}

	@Override
	public void onClick(View v) {

	}

	protected void refreshData() {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(new Bundle());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Falls back to the activity itself if mContext was cleared through setmContext.
		MobclickAgent.onPause(mContext == null ? this : mContext);
		Log.d("BaseFragmentActivity", "onPause:" + TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext == null ? this : mContext);
		Log.d("BaseFragmentActivity", "onResume:" + TAG);
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	protected void startTask(int taskId) {
		startTask(taskId, 0, false, null);
	}

	protected void startTask(int taskId, int message) {
		startTask(taskId, message, false, null);
	}

	protected void startTask(int taskId, int message, boolean flagCancelable,
			SearchManager.OnCancelListener listener) {
		// The task id travels as the thread's name, and BaseThread parses it back with
		// StringUtils.toInt.
		Thread thread = new BaseThread();
		thread.setName(taskId + "");
		thread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyTaskCompleted(msg);
		}
	};

	/**
	 * Runs on the worker thread; a subclass returns the Message that notifyTaskCompleted later
	 * receives on the activity's thread.
	 */
	protected Message runTask(int id) {
		return null;
	}

	protected void notifyTaskCompleted(Message msg) {
	}

	class BaseThread extends Thread {

		@Override
		public void run() {

			int taskId = StringUtils.toInt(getName());
			// Sending through the handler moves the result from the worker thread to the thread
			// that created the handler.
			handler.sendMessage(runTask(taskId));
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
}
