/*
 * Inflates the shared top bar layout into itself and exposes its three text views as public
 * fields. Clicks on the left and right views go to a single CommonTopBarClick handler.
 */
package com.valtevex.serving.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtevex.serving.R;
import com.valtevex.serving.interfaces.CommonTopBarClick;

/**
 * The screens' title bar: a left button, a centred title and a right button (hidden until
 * isShowRightText(true)). Clicks on the buttons go to the CommonTopBarClick; before one is set
 * they are ignored.
 */
public class CommonTopBar extends FrameLayout implements View.OnClickListener {

	public TextView mLeftTextView;
	public TextView mMidTextView;
	public TextView mRightTextView;
	private CommonTopBarClick mCommonTopBarClick;

	public CommonTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with attachToRoot true, so the layout's views become children of this
		// FrameLayout; the findViewById calls below depend on that.
		LayoutInflater.from(context).inflate(R.layout.top_bar_common_layout, this, true);
		mLeftTextView = (TextView) findViewById(R.id.id_top_bar_text_left);
		mMidTextView = (TextView) findViewById(R.id.id_top_bar_text_mid);
		mRightTextView = (TextView) findViewById(R.id.id_top_bar_text_right);
		mLeftTextView.setOnClickListener(this);
		// The middle title gets no click listener, so onClick only ever sees the left or the right
		// view.
		mRightTextView.setOnClickListener(this);
		mRightTextView.setVisibility(GONE);
	}

	public void setmCommonTopBarClick(CommonTopBarClick commonTopBarClick) {
		mCommonTopBarClick = commonTopBarClick;
	}

	/**
	 * Changes only the left view's visibility; its click listener stays attached either way.
	 */
	public void isShowLeft(boolean isShow) {
		mLeftTextView.setVisibility(isShow ? VISIBLE : GONE);
	}

	public void isShowRightText(boolean isShow) {
		mRightTextView.setVisibility(isShow ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v) {
		if (mCommonTopBarClick == null) {
			return;
		}
		if (v == mLeftTextView) {
			mCommonTopBarClick.onClickLeft();
		} else {
			mCommonTopBarClick.onClickRight();
		}
	}
}
