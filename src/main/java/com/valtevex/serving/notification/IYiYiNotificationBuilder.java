package com.valtevex.serving.notification;

import android.app.Notification;

/**
 * 描述：能够构建一个notification的方法
 * 
 */
public interface IYiYiNotificationBuilder {

    /**
     * Derived from the interface name, so it always equals "IYiYiNotificationBuilder".
     */
    public static final String NOTIFICATION_ID= IYiYiNotificationBuilder.class.getSimpleName();  

    /**
     * 创建notification
     *
     * @param title 标题
     * @param content 内容
     */
    Notification buildNotification(String title, String content,String Ticker);
}
