/*
 * A mutable record that ties a notification's type and key to the id it is posted under, the
 * builder that makes it and the built Notification. It has no logic beyond its getters and
 * setters.
 */
package com.valtevex.serving.notification;

import android.app.Notification;

/**
 * One entry of YiYiNotificationManager, keyed by (type, key). notifiID 0 means not posted yet.
 */
public class NotificationBuilderItem {
	private int type;
	private int key;
	/**
	 * Code that needs to know whether the item is posted compares this with 0.
	 */
	private int notifiID;
	private IYiYiNotificationBuilder notifibuilder;
	private Notification notification;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getNotifiID() {
		return notifiID;
	}

	public void setNotifiID(int notifiID) {
		this.notifiID = notifiID;
	}

	public IYiYiNotificationBuilder getNotifibuilder() {
		return notifibuilder;
	}

	public void setNotifibuilder(IYiYiNotificationBuilder notifibuilder) {
		this.notifibuilder = notifibuilder;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	@Override
	public String toString() {
		// The Notification itself is left out of the text; the builder is shown through its own
		// toString.
		return "NotificationBuilderItem [type=" + type + ", key=" + key + ", notifiID=" + notifiID
				+ ", notifibuilder=" + notifibuilder + "]";
	}
}
