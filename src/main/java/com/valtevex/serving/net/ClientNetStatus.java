/*
 * Keeps a process-wide list of status listeners and passes them a polled network status whenever
 * the connectivity receiver reports a change. InitCurSysNetType must run first: it polls the
 * current status and registers one receiver on Utils.applicationContext, with the singleton from
 * GetInstance as its listener. On each change the receiver calls back into the singleton, which
 * re-polls GetNetStatus and passes the resulting wifi, mobile or no-net code to every registered
 * listener. ClearAllListener empties the list and unregisters the receiver, so a later
 * InitCurSysNetType registers a fresh one.
 */
package com.valtevex.serving.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valtevex.serving.utils.Utils;

import java.util.ArrayList;

public class ClientNetStatus implements ClientNetBroadCastReciver.OnClientNetConnectChangedListener {

	private static final String TAG = "ClientNetStatus";
	private static ClientNetBroadCastReciver netChangeReciver = null;
	private static int nCurNetConenctType = ClientNetBroadCastReciver.NET_NONET_ENABLE;
	private static ClientNetStatus obj = null;
	/**
	 * Static list that holds each listener at most once, compared with equals.
	 */
	private static ArrayList<OnClientNetStatusChangedListener> arrNetStatusListenr = new ArrayList<OnClientNetStatusChangedListener>();

	
	public static void RegisiterListener(OnClientNetStatusChangedListener listener)
	{
		if(listener != null)
		{
			boolean bExist = false;
			for (OnClientNetStatusChangedListener Listener : arrNetStatusListenr) {
				if(Listener.equals(listener))
				{
					Log.w(TAG, "RegisiterListener 已经存在" + listener.getClass());
					bExist = true;
					break;
				}
			}
			if(!bExist)
				arrNetStatusListenr.add(listener);
		}
	}

	public static void UnRegisiterListener(OnClientNetStatusChangedListener listener)
	{
		if(listener == null)
			return;
		for (OnClientNetStatusChangedListener Listener : arrNetStatusListenr) {
			if(Listener.equals(listener))
			{
				// Removes the first entry equal to the argument; returning at once keeps the loop
				// from continuing over the list it has just changed.
				arrNetStatusListenr.remove(listener);
				return;
			}
		}
	}
	public static void ClearAllListener()
	{
		arrNetStatusListenr.clear();
		// An IllegalArgumentException from unregistering a receiver the system does not hold is
		// swallowed.
		try {
			if(netChangeReciver != null && Utils.applicationContext != null) {
				Utils.applicationContext.unregisterReceiver(netChangeReciver);
				netChangeReciver = null;
			}
		} catch (IllegalArgumentException e) {
			 //have not registerReceiver
		} catch(Exception e) {
		}
	}
	
	public static void NotifyAllListener() {
		int nClientNetStatus = GetNetStatus();
		// a copy, as a listener may unregister itself in its callback
		for (OnClientNetStatusChangedListener listener : new ArrayList<OnClientNetStatusChangedListener>(arrNetStatusListenr)) {
			if(listener != null)
			{
				Log.d(TAG, "NotifyAllListener: " + listener.getClass());
				listener.OnClientNetStatusChanged(nClientNetStatus);
			}
		}
	}
	
	//获取单例
	public static ClientNetStatus GetInstance() {
		if(obj == null)
			obj = new ClientNetStatus();
		return obj;
	}
	
		// 初始化当前系统网络状态
	public static int InitCurSysNetType() {
		nCurNetConenctType = GetNetStatus();
		
		// Only the first call, or the first call after ClearAllListener, creates and registers a
		// receiver; unlike GetNetStatus, this path reads Utils.applicationContext without a null
		// check, so the context must be set beforehand.
		if (netChangeReciver == null) {
			netChangeReciver = new ClientNetBroadCastReciver();
			netChangeReciver.setListener(GetInstance());
			
			IntentFilter Filter = new IntentFilter();
			Filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			Utils.applicationContext.registerReceiver(netChangeReciver, Filter);
		}
		
		return nCurNetConenctType;
	}
	
	public static int GetNetStatus() {
		int netStatus = ClientNetBroadCastReciver.NET_NONET_ENABLE;
		try {
			
			if(Utils.applicationContext != null) {
				ConnectivityManager conMan = (ConnectivityManager) Utils.applicationContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(conMan != null)
				{
					// wifi
					NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
					if (info != null) {
						NetworkInfo.State wifi = info.getState();
						// Wifi is checked first and CONNECTING counts as enabled, so with wifi
						// connecting and mobile connected the result is still wifi.
						if(wifi != null && (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)) {
							Log.d(TAG,"wifi");
							return ClientNetBroadCastReciver.NET_WIFI_ENABLE;
						}
					}

					// mobile
					info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (info != null) {
						NetworkInfo.State mobile = info.getState();
						if(mobile != null && (mobile == NetworkInfo.State.CONNECTED || mobile== NetworkInfo.State.CONNECTING)) {
							Log.d(TAG,"mobile");
							return ClientNetBroadCastReciver.NET_MOBILE_ENABLE;
						}
					}
	
					Log.d(TAG,"Current net status: there is no net");
				}
			}
		} catch (Exception e) {
			// Any exception while polling yields no-net, the same result as a null context or
			// manager.
			Log.d(TAG,"Current net status: there is no net");
		}
		
		return netStatus;
	}
	
	public interface OnClientNetStatusChangedListener {
		//网络状态改变监听接口
		void OnClientNetStatusChanged(int nCurNetType);  //在主线程中执行
	}


	@Override
	public void OnClientNetConnectChanged(boolean isHasNetConnect) {
		// The boolean is not forwarded; listeners get a freshly polled status code instead.
		NotifyAllListener();
	}
}
