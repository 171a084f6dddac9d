package com.valtevex.serving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.valtevex.serving.R;
import com.umeng.fb.FeedbackAgent;

/**
 * 描述：意见反馈. The user writes a message and sends it through the feedback agent; the list shows
 * the messages sent so far.
 */
public class FeedbackAcitivity extends BaseFragmentActivity {
	private FeedbackAgent mAgent;
	private EditText mContent;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		initView();
		initTopBar();
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView.setText(R.string.my_feedback);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		mAgent = new FeedbackAgent(this);
		mContent = (EditText) findViewById(R.id.umeng_fb_send_content);
		// Sending is handled in onClick below.
		findViewById(R.id.umeng_fb_send_btn).setOnClickListener(this);
		// The adapter reads the agent's own list, so a sent message shows after a notify.
		mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mAgent.getMessages());
		((ListView) findViewById(R.id.umeng_fb_reply_list)).setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The text is trimmed, so input made only of spaces counts as empty.
		String text = mContent.getText().toString().trim();
		// Only the send button sends, and only when the text is not blank; the field is cleared
		// only after a message went out.
		if (v.getId() == R.id.umeng_fb_send_btn && !text.isEmpty()) {
			mAgent.sendMessage(text);
			mContent.setText("");
			mAdapter.notifyDataSetChanged();
		}
	}
}
