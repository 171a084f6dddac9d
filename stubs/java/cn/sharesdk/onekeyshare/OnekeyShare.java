// Stand-in for ShareSDK's OnekeyShare dialog. It shows no dialog and sends nothing: show() keeps
// the share in sLast, lets the customizer edit the platform's params, and shares on the platform,
// which reports completion to the listener, as the real one does. No platform set: "Wechat".
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare {
	/** The last share shown; tests read it. */
	public static OnekeyShare sLast;
	/** Everything set on it, by setter name without "set" (e.g. "title", "url"). */
	public final HashMap<String, Object> params = new HashMap<>();
	public Platform platform;
	public Platform.ShareParams shareParams;
	private PlatformActionListener callback;
	private ShareContentCustomizeCallback customizer;

	public void setTheme(OnekeyShareTheme theme) {
		params.put("theme", theme);
	}

	public void disableSSOWhenAuthorize() {
		params.put("disableSSO", true);
	}

	public void setTitle(String s) {
		params.put("title", s);
	}

	public void setTitleUrl(String s) {
		params.put("titleUrl", s);
	}

	public void setSite(String s) {
		params.put("site", s);
	}

	public void setSiteUrl(String s) {
		params.put("siteUrl", s);
	}

	public void setText(String s) {
		params.put("text", s);
	}

	public void setUrl(String s) {
		params.put("url", s);
	}

	public void setImageUrl(String s) {
		params.put("imageUrl", s);
	}

	public void setVenueName(String s) {
		params.put("venueName", s);
	}

	public void setVenueDescription(String s) {
		params.put("venueDescription", s);
	}

	public void setLatitude(float f) {
		params.put("latitude", f);
	}

	public void setLongitude(float f) {
		params.put("longitude", f);
	}

	public void setSilent(boolean b) {
		params.put("silent", b);
	}

	public void setPlatform(String s) {
		params.put("platform", s);
	}

	public void setCallback(PlatformActionListener l) {
		callback = l;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback c) {
		customizer = c;
	}

	public void show(Context context) {
		sLast = this;
		String name = (String) params.get("platform");
		platform = ShareSDK.getPlatform(name == null ? "Wechat" : name);
		shareParams = new Platform.ShareParams();
		shareParams.setTitle((String) params.get("title"));
		shareParams.setText((String) params.get("text"));
		platform.setPlatformActionListener(callback);
		if (customizer != null) {
			customizer.onShare(platform, shareParams);
		}
		platform.share(shareParams);
	}
}
