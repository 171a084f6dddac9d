// Stand-in for ShareSDK OnekeyShare's theme enum (only the value the app uses).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
