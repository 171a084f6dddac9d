/*
 * Produces notifications with a fixed icon and alert settings; tapping one fires a PendingIntent,
 * by default one that opens MainActivity. Each instance keeps one NotificationCompat.Builder and
 * reuses it on every buildNotification call, which sets the title, text and intent again before
 * building.
 */
package com.valtevex.serving.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valtevex.serving.R;
import com.valtevex.serving.activity.MainActivity;

/**
 * 
 * 描述：通知栏下载提示通知
 * 
 */
public class DownloadNotificationBuilder implements IYiYiNotificationBuilder {

	private Notification mNotification;
	protected Context mContext;
	private NotificationCompat.Builder mBuilder;
	private PendingIntent intent;

	public DownloadNotificationBuilder(Context context) {
		mContext = context;
		Intent notificationIntent = new Intent(context,
				MainActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 如果顶部已经有一个Activity1就不会打开新的了
		intent = PendingIntent
				.getActivity(context, 0, notificationIntent, 0);

		mBuilder = new NotificationCompat.Builder(context);
	}
	
	public DownloadNotificationBuilder(Context context,PendingIntent pendingIntent) {
		mContext = context;
		intent = pendingIntent;

		mBuilder = new NotificationCompat.Builder(context);
	}
	
	@Override
	public Notification buildNotification(String title, String content,String Ticker) {
		mBuilder.setContentText(content);
		mBuilder.setContentTitle(title);
		mBuilder.setContentIntent(intent);
		// Because the builder is reused, a ticker set by an earlier call stays on it when a later
		// call passes null or empty.
		if(Ticker != null && !Ticker.isEmpty()) {
			mBuilder.setTicker(Ticker);
		}
		mBuilder.setDefaults(64);
		// Re-posting under the same id then updates the notification without alerting again.
		mBuilder.setOnlyAlertOnce(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mBuilder.setSmallIcon(R.drawable.notification_icon);
		} else {
			// 5.0以后由于android系统的modern UI绘制的notify，背景颜色为白色或灰色
			mBuilder.setColor(0xFFFD6800);
			// Both SDK branches use the same icon; only the newer one also sets an accent color.
			mBuilder.setSmallIcon(R.drawable.notification_icon);
		}

		mNotification = mBuilder.build();
		return mNotification;
	}

}
