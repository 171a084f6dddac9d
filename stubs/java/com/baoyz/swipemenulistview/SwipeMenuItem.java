package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for baoyz SwipeMenuListView's SwipeMenuItem (com.baoyz.swipemenulistview): one menu
 * button, a centred title on a background, width in pixels.
 */
public class SwipeMenuItem {
	final TextView mView;
	int mWidth;

	public SwipeMenuItem(Context context) {
		mView = new TextView(context);
		mView.setGravity(Gravity.CENTER);
	}

	public void setBackground(Drawable background) {
		mView.setBackground(background);
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setTitle(String title) {
		mView.setText(title);
	}

	/** Size in sp. */
	public void setTitleSize(int size) {
		mView.setTextSize(size);
	}

	public void setTitleColor(int color) {
		mView.setTextColor(color);
	}
}
