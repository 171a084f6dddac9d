package com.valtevex.serving.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valtevex.serving.AppTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The connectivity receiver GPApplication registers, and ClientNetStatus handing each change on to its listeners. */
public class NetworkTest extends AppTest {
	private final List<Integer> mGot = new ArrayList<>();
	private final ClientNetStatus.OnClientNetStatusChangedListener mListener = new ClientNetStatus.OnClientNetStatusChangedListener() {
		@Override
		public void OnClientNetStatusChanged(int nCurNetType) {
			mGot.add(nCurNetType);
		}
	};

	/** The application loads UrlUtils: point it at the stand-in before, as every run must. */

	/** The JVM keeps the receiver of an earlier test's application: register it anew, as GPApplication does. */
	@Before
	public void setUp() throws Exception {
		ClientNetStatus.ClearAllListener();
		Field f = ClientNetStatus.class.getDeclaredField("netChangeReciver");
		f.setAccessible(true);
		f.set(null, null);
		ClientNetStatus.InitCurSysNetType();
		ClientNetStatus.RegisiterListener(mListener);
	}

	@After
	public void tearDown() {
		ClientNetStatus.UnRegisiterListener(mListener);
	}

	/** The system's network becomes the given type (-1: none) and it broadcasts the change. */
	private static void become(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = null;
		for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, t, 0, t == type, t == type);
			shadowOf(cm).setNetworkInfo(t, info);
			active = t == type ? info : active;
		}
		shadowOf(cm).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listenersFollowTheConnection() {
		become(ConnectivityManager.TYPE_WIFI);
		become(ConnectivityManager.TYPE_MOBILE);
		become(ConnectivityManager.TYPE_MOBILE); // the same type again: no change
		become(-1);
		become(ConnectivityManager.TYPE_WIFI);
		assertEquals(Arrays.asList(ClientNetBroadCastReciver.NET_WIFI_ENABLE, ClientNetBroadCastReciver.NET_MOBILE_ENABLE,
				ClientNetBroadCastReciver.NET_NONET_ENABLE, ClientNetBroadCastReciver.NET_WIFI_ENABLE), mGot);
	}

	@Test
	public void typeChangeIsReportedConnected() {
		final List<Boolean> flags = new ArrayList<>();
		ClientNetBroadCastReciver receiver = new ClientNetBroadCastReciver();
		receiver.setListener(new ClientNetBroadCastReciver.OnClientNetConnectChangedListener() {
			@Override
			public void OnClientNetConnectChanged(boolean isHasNetConnect) {
				flags.add(isHasNetConnect);
			}
		});
		RuntimeEnvironment.getApplication().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		become(ConnectivityManager.TYPE_WIFI);
		become(ConnectivityManager.TYPE_MOBILE);
		RuntimeEnvironment.getApplication().unregisterReceiver(receiver);
		assertEquals(Arrays.asList(true, true), flags);
	}

	@Test
	public void listenerMayUnregisterInItsCallback() {
		ClientNetStatus.RegisiterListener(new ClientNetStatus.OnClientNetStatusChangedListener() {
			@Override
			public void OnClientNetStatusChanged(int nCurNetType) {
				ClientNetStatus.UnRegisiterListener(this);
			}
		});
		become(ConnectivityManager.TYPE_WIFI);
		become(ConnectivityManager.TYPE_MOBILE);
		assertEquals(Arrays.asList(ClientNetBroadCastReciver.NET_WIFI_ENABLE, ClientNetBroadCastReciver.NET_MOBILE_ENABLE), mGot);
	}
}
