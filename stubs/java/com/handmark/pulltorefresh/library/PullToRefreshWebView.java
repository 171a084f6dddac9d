package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshWebView (com.handmark.pulltorefresh.library):
 * pull-to-refresh around a WebView.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		// The WebView is built without the layout's attributes, which the library passes on to it.
		return new WebView(context);
	}
}
