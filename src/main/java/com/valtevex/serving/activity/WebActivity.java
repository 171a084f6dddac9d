/*
 * Shows one web page described by a WebIntentModel passed as the "intent_object" extra, under a
 * top bar that carries the page title. onCreate reads that extra first, since the top bar, view
 * setup and web view setup all skip their work when it is null. The WebView is hidden when a page
 * starts and shown again when it finishes, unless an error was flagged during the load; in that
 * case the error layout stays up until its retry link clears the flag and reloads. When the model
 * carries tab items, InitWebView only logs and builds no web view.
 */
package com.valtevex.serving.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valtevex.serving.R;
import com.valtevex.serving.interfaces.CommonTopBarClick;
import com.valtevex.serving.model.WebIntentModel;
import com.valtevex.serving.utils.TopMenuUtils;

public class WebActivity extends BaseWebActicity implements CommonTopBarClick,View.OnClickListener {

	protected TopMenuUtils topMenuUtils;

	private View singleView; // 标题栏(单独)
	private RelativeLayout errorLayout;
	private TextView mRetry;

	/**
	 * Set by onPageError and cleared by retry; it keeps the WebView hidden when onPageFinished
	 * follows a failed load.
	 */
	private boolean pageErrorFlag = false; // 页面加载错误标志，用于刷新按钮刷新标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// initExtra must precede initTopBar, and initTopBar must precede initViewPager, because
		// initTopBar looks up singleView and errorLayout, which initViewPager and onPageError then
		// use.
		initIntent();
		initExtra();
		initTopBar();
		initViewPager();
		InitWebView();
	}

	private void initIntent() {
		pageErrorFlag = false;
	}

	@Override
	protected void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// onPageFinished also follows a failed load, so the flag decides between showing the page
		// and leaving the error layout visible.
		if (!pageErrorFlag) {
			webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		webView.setVisibility(View.GONE);
	}

	@Override
	protected void onPageError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onPageError(view, errorCode, description, failingUrl);
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		pageErrorFlag = true;
	}

	@Override
	protected void InitWebView() {

		if (CurIntentObject == null) {
			return;
		}
		if (CurIntentObject.getAllTabItemList() != null
				&& CurIntentObject.getAllTabItemList().size() > 0) {
			Log.d(TAG, "mutiple");
		} else {
			mPullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.id_web_activity_webView);
			// The pull gesture is disabled, so the refresh listener below is not reached by
			// pulling.
			mPullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
			mPullToRefreshWebView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
						@Override
						public void onRefresh(PullToRefreshBase<WebView> pull) {
							webView.reload();
						}
					});
			// 页面加载失败自定义布局
			mRetry = (TextView) findViewById(R.id.erro_retry);
			mRetry.setText(Html.fromHtml(getString(R.string.web_error)
					+ "<font color='#3F77DF'>重试</font>"));
			mRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the error layout and clears the flag before reloading, so that a
					// successful reload shows the page again.
					errorLayout.setVisibility(View.GONE);
					pageErrorFlag = false;

					if (webView != null) {
						// The marker is added once, however often the user retries.
						webView.getSettings().setUserAgentString(
								webView.getSettings().getUserAgentString().replace(" yiyiapp", "")
										+ " yiyiapp");
						webView.reload();
					}
				}
			});
			// The WebView and loading views are assigned before super.InitWebView so that the base
			// setup finds them.
			webView = mPullToRefreshWebView.getRefreshableView();
			webLoadingView = findViewById(R.id.id_web_loading_view);
			webProgressBar = findViewById(R.id.id_web_progressbar);
			webLoadStatus = (TextView) findViewById(R.id.id_web_status_text);
			super.InitWebView();
			webView.loadUrl(CurIntentObject.getUrl());
		}
	}

	private void initViewPager() {
		if (CurIntentObject != null) {
			singleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (CurIntentObject != null) {
			mCommonTopBar.mMidTextView.setText(CurIntentObject
					.getPageTitle());
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView
					.setBackgroundResource(R.drawable.phone_call);
			mCommonTopBar.setmCommonTopBarClick(this);
			singleView = findViewById(R.id.id_web_single_tab_view);
			errorLayout = (RelativeLayout) findViewById(R.id.id_web_activity_error_layout);
			errorLayout.setVisibility(View.GONE);
		}
	}

	private void initExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			CurIntentObject = (WebIntentModel) intent
					.getSerializableExtra("intent_object");
			if (CurIntentObject != null) {
				Log.d(TAG, CurIntentObject.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClickLeft() {
		// The left button finishes the activity when goBack(true) returns false.
		if(!goBack(true)){
			finish();
		}
	}

}
