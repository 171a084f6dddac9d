/*
 * Hosts a WebView that subclasses assign, along with optional progress and loading views, before
 * calling InitWebView. InitWebView sets up the WebView, binds an InJavaScriptLocalObj under the
 * name "javascriptinterface", and sends client callbacks to the overridable onPageStarted,
 * onPageFinished and onPageError hooks. These hooks toggle the loading view, spinner and status
 * text. isHandleWhileDestory decides whether the page is blanked in finish or in onDestroy, and
 * onDestroy always destroys the WebView and the bridge object.
 */
package com.valtevex.serving.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valtevex.serving.R;
import com.valtevex.serving.interfaces.IDataReqNotify;
import com.valtevex.serving.logic.InJavaScriptLocalObj;
import com.valtevex.serving.model.WebIntentModel;

public class BaseWebActicity extends BaseFragmentActivity implements IDataReqNotify {

	protected WebView webView = null;
	protected PullToRefreshWebView mPullToRefreshWebView=null;
	protected ProgressBar progressBar = null;
	protected RelativeLayout loadingLayout = null;
	protected TextView titleText=null;
	protected WebIntentModel CurIntentObject=new WebIntentModel();
	protected InJavaScriptLocalObj inJavaScriptLocalObj;
	protected View webLoadingView;
	protected View webProgressBar;
	protected TextView webLoadStatus;
	/**
	 * Set true in onCreate, so blanking happens in onDestroy unless a subclass sets it false after
	 * calling super.onCreate, which moves the blanking to finish.
	 */
	protected boolean isHandleWhileDestory;
	
	@Override
	public boolean IsInterested(int nTaskCmd) {
		return false;
	}

	@Override
	public void TaskNotify(int nTaskCmd, int nSubType, Object obj, boolean isclearall) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isHandleWhileDestory=true;
		super.onCreate(savedInstanceState);

	}
	
	@Override
	public void finish() {
		// Stopping the load and then loading empty data replaces the page before the activity
		// closes.
		if (webView != null&&!isHandleWhileDestory) {
			webView.stopLoading();
			webView.loadData("", "text/html", "utf-8");
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {

		if (webView != null&&isHandleWhileDestory) {
			webView.stopLoading();
			webView.loadData("", "text/html", "utf-8");
		}
		// Runs whatever the flag holds, so the WebView is destroyed on every teardown where it was
		// assigned.
		if (webView != null) {
			webView.destroy();
		}
		
		if(inJavaScriptLocalObj!=null){
			inJavaScriptLocalObj.onDestroy();
		}
		
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	
	
	
	@Override
	protected void onResume() {


		super.onResume();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}
	
	/**
	 * Default hooks only touch views that a subclass has assigned, and each view is checked for
	 * null.
	 */
	protected void onPageFinished(WebView view, String url){
		if(webLoadingView!=null){
			webLoadingView.setVisibility(View.GONE);
		}
	}
	
	protected void onPageStarted(WebView view, String url, Bitmap favicon){
		if(webLoadingView!=null){
			webLoadingView.setVisibility(View.VISIBLE);
		}
		if(webProgressBar!=null){
			webProgressBar.setVisibility(View.VISIBLE);
		}
		if(webLoadStatus!=null){
			webLoadStatus.setText(R.string.web_loading_loading);
		}
	}
	
	/**
	 * On error the loading view stays visible with the spinner hidden and the error text shown.
	 */
	protected void onPageError(WebView view, int errorCode, String description, String failingUrl){
		if(webLoadingView!=null){
			webLoadingView.setVisibility(View.VISIBLE);
		}
		if(webProgressBar!=null){
			webProgressBar.setVisibility(View.GONE);
		}
		if(webLoadStatus!=null){
			webLoadStatus.setText(R.string.web_loading_err);
		}
	}
	

	@SuppressLint("SetJavaScriptEnabled")
	protected void InitWebView() {
		if(webView==null){
			Log.e(TAG, "error status-->webviewe is null");
			return;
		}
		
		WebSettings set=webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setGeolocationEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setSupportMultipleWindows(true);
		set.setSavePassword(true);
		set.setAllowContentAccess(true);
		set.setAllowFileAccess(true);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Appends a marker token to the platform's default user agent instead of replacing it.
		set.setUserAgentString(set.getUserAgentString()+ " valtevex");
		
		// The bridge is built only once, with the URL current at that time, and later calls reuse
		// it without updating that URL.
		if(inJavaScriptLocalObj==null){
			inJavaScriptLocalObj = new InJavaScriptLocalObj(BaseWebActicity.this,getSupportFragmentManager(),webView);
			inJavaScriptLocalObj.setUrl(CurIntentObject.getUrl());
		}
		webView.addJavascriptInterface(inJavaScriptLocalObj, "javascriptinterface");
		
		set.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(TAG, "shouldOverrideUrlLoading:" + url);

				// Handles only URLs starting with "http". Returning false for any other scheme
				// leaves it to the WebView's default handling.
				if (url.startsWith("http")) {
					// Only the opened page's host gets the bridge; other sites go to the browser.
					String host = Uri.parse(url).getHost();
					// If CurIntentObject's URL is null, the +"" makes it "null", which has no
					// host, so no link matches and each one opens in an outside app.
					if (host != null && host.equals(Uri.parse(CurIntentObject.getUrl() + "").getHost())) {
						view.loadUrl(url);
					} else {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);
				onPageError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Finishing a page hides the loading view and progress bar, runs the subclass hook
				// and ends any pull-to-refresh that is in progress.
				isShowLoading(false);
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				super.onPageFinished(view, url);
				BaseWebActicity.this.onPageFinished(view, url);
		        if (mPullToRefreshWebView != null) {
		        	mPullToRefreshWebView.onRefreshComplete();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				super.onPageStarted(view, url, favicon);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				BaseWebActicity.this.onPageStarted(view, url, favicon);
			}

		});

		

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {


                // The loading view is hidden once progress reaches 60, before the page finishes.
                // At 100 the bar is hidden and refresh completes, and values below 100 only move
                // the bar.
                if (newProgress >= 60){
                	isShowLoading(false);
            	}
			        	
                if (progressBar != null) {
                    if (newProgress == 100) {
                    	progressBar.setVisibility(View.GONE);
                        if (mPullToRefreshWebView != null) {
                        	mPullToRefreshWebView.onRefreshComplete();
                		}
                    } else {
                    	progressBar.setProgress(newProgress);
                    }
                }
			}
		});
		
	}
	
	/**
	 * Goes back only when isfinish is true and the history has a page to return to. It returns
	 * true only if it navigated, so a false result tells the caller to close.
	 */
	protected boolean goBack(boolean isfinish){
		boolean isOk=false;
		if(isfinish){
			Log.d(TAG, "goback");
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				isOk = true;
	        }
		}
		return isOk;
	}
	
	protected void addImageClickListner() { 
        //这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去
        if(webView!=null){
        	// Runs against the DOM as it is now, so only images already present get handlers. With
        	// two images, imgurl is "a,b," with a trailing comma, and clicking the second passes
        	// index "1".
        	webView.loadUrl("javascript:(function(){var objs = document.querySelectorAll('.article-con img');var imgurl=''; for(var i=0;i<objs.length;i++){imgurl+=objs[i].src+',';objs[i].setAttribute('data-index',i);    objs[i].onclick=function(){          window.javascriptinterface.yiyiWeb2App_openImg(imgurl, this.getAttribute('data-index'));    }  }})()"); 
        }
    }
	
	protected void reLoad(){
		if(webView!=null){
			webView.reload();
		}
	}

	protected void loadUrl(String url){
		if(webView!=null){
			webView.loadUrl(url);
		}
	}	
	
	/**
	 * Hiding the loading view also makes the WebView visible, while showing the loading view
	 * leaves the WebView as it is.
	 */
	protected void isShowLoading(boolean isShow){
		if(webLoadingView!=null){
			webLoadingView.setVisibility(isShow?View.VISIBLE:View.GONE);
		}
		if(!isShow&&webView!=null){
			webView.setVisibility(View.VISIBLE);
		}
	}
}
