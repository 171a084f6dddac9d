/*
 * Shares one lazily created AsyncHttpClient across the app and stamps it with four identifying
 * headers: user key, channel, version name and platform. It forwards GET, form POST and JSON POST
 * calls to that client, each with the caller's response handler. getInstance must run before any
 * request method, because those methods use the static client that only getInstance creates.
 * updateHeader re-applies the headers later from the current static values, and clearAllrequest
 * cancels whatever requests are in flight.
 */
package com.valtevex.serving.restclient;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.update.ApkUpdate;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

import java.util.Map;

public class RestClient {

    /**
     * Volatile so that a thread seeing a non-null instance also sees the client and headers
     * written before it. A non-null instance is what guarantees the request methods a client to
     * call.
     */
    private static volatile RestClient instance = null;

    private static AsyncHttpClient mClient = null;

    private static final String HTTP_HEADER_KEY_PLATFORM = "platform";
    private static final String HTTP_HEADER_KEY_CHANNEL = "appsource"; //渠道名
    private static final String HTTP_HEADER_KEY_VERSION = "version"; // String类型->识别版本号(版本显示号)
    private static final String HTTP_HEADER_KEY_UID = "uk"; //用户唯一标识

    /**
     * 构造函数
     */
    private RestClient() {

    }

    public static RestClient getInstance() {
        if (instance == null) {
            synchronized (RestClient.class) {
                if (instance == null) {
                    //实例化httpclient并设置header
                    mClient = new AsyncHttpClient();
                    // Concatenating with an empty string turns the user key into its text form
                    // whatever its type, since the header value must be a String.
                    mClient.addHeader(HTTP_HEADER_KEY_UID, LocalUserInfo.suKey + "");
                    mClient.addHeader(HTTP_HEADER_KEY_CHANNEL, Utils.channelName);
                    mClient.addHeader(HTTP_HEADER_KEY_VERSION, ApkUpdate.versionName);
                    mClient.addHeader(HTTP_HEADER_KEY_PLATFORM, "Android");
                    // published only once the client is ready
                    instance = new RestClient();
                }
            }
        }
        return instance;
    }

    /**
     * Re-sets the same four headers from the current values of the static fields, for use after
     * one of them has changed. Before getInstance has run there is no client, and the call does
     * nothing.
     */
    public void updateHeader() {
        if (mClient != null) {
            mClient.addHeader(HTTP_HEADER_KEY_UID, LocalUserInfo.suKey + "");
            mClient.addHeader(HTTP_HEADER_KEY_CHANNEL, Utils.channelName);
            mClient.addHeader(HTTP_HEADER_KEY_VERSION, ApkUpdate.versionName);
            mClient.addHeader(HTTP_HEADER_KEY_PLATFORM, "Android");
        }
    }

    public void get(String url, AsyncHttpResponseHandler responseHandler) {
        mClient.get(url, responseHandler);
    }

    /**
     * The map entries become query parameters of the GET request.
     */
    public void get(String url, Map<String, String> pMap, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams(pMap);
        mClient.get(url, params, responseHandler);
    }

    public void post(String url, Map<String, String> pMap, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams(pMap);
        // Form fields are encoded as UTF-8, so non-ASCII values reach the server intact.
        params.setContentEncoding("utf-8");
        mClient.post(url, params, responseHandler);
    }

    public void postJson(Context context, String url, HttpEntity httpEntity, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        mClient.post(context, url, httpEntity, "application/json", asyncHttpResponseHandler);
    }

    /**
     * Fire-and-forget JSON POST: the inline handler ignores both success and failure, so the
     * caller never learns the outcome.
     */
    public void postJsonWithOutResult(Context context, String url, HttpEntity httpEntity) {
        mClient.post(context, url, httpEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }
        });
    }

    /**
     * 清空任务 中止所有请求
     */
    public void clearAllrequest() {
        // Passing true lets requests that are already running be interrupted, not just queued ones
        // dropped.
        mClient.cancelAllRequests(true);
    }
}
