/*
 * Turns system connectivity broadcasts into one yes/no callback that is sent only on a change.
 * Each broadcast reads the active network through Utils.applicationContext. It compares that
 * network with the one this instance saw last and with a status code shared by all instances. When
 * it finds a change, it tells the listener set through setListener whether a network is connected.
 */
package com.valtevex.serving.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.valtevex.serving.utils.Utils;

public class ClientNetBroadCastReciver extends BroadcastReceiver {
	private static final String TAG = "ClientNetBroadCastReciver";
	/**
	 * Shared by all instances and starts at no-net; the null branch below never updates it, only
	 * the branch where both the old and the new network exist.
	 */
	private static int nCurNetStatus = ClientNetBroadCastReciver.NET_NONET_ENABLE;
	public static final int NET_NONET_ENABLE = 0;
	public static final int NET_MOBILE_ENABLE = 1;
	public static final int NET_WIFI_ENABLE = 2;
	private ConnectivityManager connectivityManager;
	/**
	 * Starts null, so the first broadcast an instance receives always notifies.
	 */
	private NetworkInfo PreactiveNetInfo = null;
	private OnClientNetConnectChangedListener listener = null;

	public OnClientNetConnectChangedListener getListener()
	{
		return listener;
	}
	public void setListener(OnClientNetConnectChangedListener newListener)
	{
		listener = newListener;
	}
	
	//客户端网络连接改变监听接口
	public interface OnClientNetConnectChangedListener
	{
		void OnClientNetConnectChanged(boolean isHasNetConnect);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo curactiveNetInfo = null;
		
		String action = intent.getAction();
		boolean isHasNetConnect = false;
		boolean bNeedNotify = false;
		
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {      
			if(Utils.applicationContext == null )
				return;
			connectivityManager = (ConnectivityManager)Utils.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			curactiveNetInfo = connectivityManager.getActiveNetworkInfo();
			// With either side null the listener is always told; the result is true only for a
			// current network in CONNECTED state, and the current info, even null, becomes the
			// previous one.
			if(PreactiveNetInfo==null || curactiveNetInfo==null) //初始值为null
			{
				bNeedNotify = true;
				if (curactiveNetInfo != null) {
					if (curactiveNetInfo.getState() == NetworkInfo.State.CONNECTED) {
						isHasNetConnect = true;
					}
					else {
						isHasNetConnect = false;
					}
				}
				PreactiveNetInfo = curactiveNetInfo;
			}
			else if (curactiveNetInfo != null) {
				// An available network that is not yet CONNECTED falls through with nothing
				// changed or reported.
				if (curactiveNetInfo.isAvailable()) 
				{
					if(curactiveNetInfo.getState() == NetworkInfo.State.CONNECTED)
					{
						// A network of the same type as before, such as wifi then wifi, is not a
						// change, so it returns without notifying.
						if(curactiveNetInfo.getType() == PreactiveNetInfo.getType()) //相同的网络
						  return;
						
						bNeedNotify = true;
						isHasNetConnect = true;
						
						PreactiveNetInfo = curactiveNetInfo;      		
						nCurNetStatus = (curactiveNetInfo.getType() == ConnectivityManager.TYPE_WIFI) ? NET_WIFI_ENABLE : NET_MOBILE_ENABLE;
					}
				} 
		        else 
				{
		        	//不可用时才进行通知列表更新
		        	if(nCurNetStatus != NET_NONET_ENABLE) {
		        		// Loss is reported once; a later unavailable broadcast finds the status
		        		// already no-net and stays silent.
		        		bNeedNotify = true;
		        		PreactiveNetInfo = curactiveNetInfo;
		        		nCurNetStatus = NET_NONET_ENABLE;
		        		isHasNetConnect = false;
		        	}
		        }			
			}
			if (listener != null && bNeedNotify) {
    	        String strTypeName = "";
    	        if (PreactiveNetInfo != null) {
    		        strTypeName = PreactiveNetInfo.getTypeName();
    	        }
				Log.d(TAG, "通知监听器" + ",是否有连接  " + isHasNetConnect + " name: " + strTypeName);	
				listener.OnClientNetConnectChanged(isHasNetConnect);
			}
	    }
	}
		
	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}
}
