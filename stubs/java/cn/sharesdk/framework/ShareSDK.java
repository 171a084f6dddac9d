// Stand-in for ShareSDK's entry class: no SDK to start; every named platform exists.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return name == null || name.isEmpty() ? null : new Platform(name);
	}
}
