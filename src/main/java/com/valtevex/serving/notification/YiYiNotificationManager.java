/*
 * Holds notification builders keyed by type and key and posts their output to the system
 * NotificationManager, as a lazily created singleton. A builder must be registered with
 * setMyNotificationBuilder before deliverNotification can show anything. The first delivery for an
 * entry gives it an id from a rotating range, and later deliveries reuse that id, so the shown
 * notification is replaced rather than duplicated. cancel removes entries together with their
 * shown notifications. In lookups for delivering, cancelling and existence checks, a key of 0
 * matches any key of the type, while builder registration and getMyNotificationBuilder match the
 * key exactly.
 */
package com.valtevex.serving.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：这个类用于管理所有的项目内需要使用到的notification,singleton单例
 * 可以调用{@link YiYiNotificationManager#deliverNotification} 传递一个
 * 消息通知 notification提示消息
 * 也可以调用 {@link YiYiNotificationManager#setMyNotificationBuilder} 自己构建
 * 一个自定义的 notification消息
 *
 */
public class YiYiNotificationManager {
    public static final int NOTIFI_TYPE_DOWNLOAD = 1;
    public static final int NOTIFY_TYPE_SINGLE_CHAT= 2;
 
    /**
     * Ids are handed out from START_ID+1 and wrap within START_ID .. START_ID+RANGE-1, i.e. 1000..1049.
     */
    private static final int RANGE = 50;

    private static final int START_ID = 1000;

    private static final String TAG = "YiYiNotificationManager";

    /**
     * Each entry pairs a builder with its type, key, assigned id and last built notification.
     */
    private List<NotificationBuilderItem> mNotificationBuilderList = new ArrayList<NotificationBuilderItem>();

    private int mCurrentId = START_ID;

    private YiYiNotificationManager() {
    }
    /**
     * Fetched from the first Context passed to a delivery and kept for later calls, including
     * cancel.
     */
    private NotificationManager notificationManager = null;
    

    public static void deliverNotification(Context context, String title,
            String content,String Ticker,int newid,int key) {
    	getInstance().buildAndDisplayNotification(context, title, content,Ticker,newid,key);
    }


    public static void cancel(int newid) {
    	cancel(newid,0);
    }
    
    public static void cancel(int newid,int key) {
    	NotificationBuilderItem i;
    	// Because the loop runs until no match remains, cancel with key 0 clears every entry of
    	// the type; for example, entries (1,5) and (1,7) are both cancelled by cancel(1).
    	for(i =getInstance().getNotifiItem(newid,key); i != null;i = getInstance().getNotifiItem(newid,key)) {
    		Log.d(TAG, "cancel item:" +i.toString());
        	// Only entries that received a positive id on first delivery have a shown notification
        	// to cancel.
        	if (getInstance().notificationManager != null && i!=null && i.getNotifiID() > 0) {
        	   getInstance().notificationManager.cancel(i.getNotifiID());
     
        	}
    	 getInstance().removeNotification(newid,key);

        }
     
    }
    
    public static boolean isNotificationExist(int newid) {
    	return isNotificationExist(newid,0);
    }
    public static boolean isNotificationExist(int newid,int key) {
    	return getInstance().getNotifiItem(newid,key) !=null;
    }
    
    public static YiYiNotificationManager getInstance() {
        return LazyHolder.sInstance;
    }
    
    private static class LazyHolder {
        /**
         * Created on the first use of getInstance through holder class initialisation, which the
         * JVM runs once.
         */
        private static final YiYiNotificationManager sInstance = new YiYiNotificationManager();
    }
    


    public IYiYiNotificationBuilder getMyNotificationBuilder(int newid) {
    	return getMyNotificationBuilder(newid,0);
    }
    /**
     * 根据Id获取notificationBuilder监听器
     * 描述：
     *
     * @param newId
     * @return
     */
    public IYiYiNotificationBuilder getMyNotificationBuilder(int newid,int key) {
        IYiYiNotificationBuilder notifibuilder = null;
        for (int i = 0; i < mNotificationBuilderList.size(); i++) {
            // Exact key match here; a key of 0 finds only an entry registered with key 0.
            if (mNotificationBuilderList.get(i).getType() == newid 
            		&& mNotificationBuilderList.get(i).getKey() == key) {
                notifibuilder = mNotificationBuilderList.get(i).getNotifibuilder();
                break;
            }
        }
        return notifibuilder;
    }

    /**
     * 根据Id获取notificationBuilder监听器
     * 描述：
     *
     * @param newId
     * @return
     */
    private NotificationBuilderItem getNotifiItem(int newid,int key) {
    	NotificationBuilderItem notifibuilder = null;
        for (int i = 0; i < mNotificationBuilderList.size(); i++) {
            if (mNotificationBuilderList.get(i).getType() == newid 
            		&& (mNotificationBuilderList.get(i).getKey() == key || key == 0)) {
            	notifibuilder = mNotificationBuilderList.get(i);
                break;
            }
        }
        return notifibuilder;
    }
    protected  void removeNotification(int newid,int key) {
    	for (int i = 0; i < mNotificationBuilderList.size(); i++) {
            if (mNotificationBuilderList.get(i).getType() == newid 
            		&& (mNotificationBuilderList .get(i).getKey() == key || key == 0)) {
            	mNotificationBuilderList.remove(i);
            }
        }
        return;
    }

    /**
     * 为这个id对应的notication设置builder
     * 描述：
     *
     * @param builder
     * @param newId
     */
    public static void setMyNotificationBuilder(IYiYiNotificationBuilder builder, int type) {
    	setMyNotificationBuilder(builder,type,0);
    }

    public static void setMyNotificationBuilder(IYiYiNotificationBuilder builder, int type,int key) {
    	YiYiNotificationManager mgr = getInstance();
    	int i;
        for (i= 0; i < mgr.mNotificationBuilderList.size(); i++) {
            if (mgr.mNotificationBuilderList.get(i).getType() == type 
            		&& mgr.mNotificationBuilderList.get(i).getKey() == key) {
            	// An entry that has already produced a notification keeps its builder and the new
            	// one is ignored; an entry that was never delivered is replaced.
            	if (mgr.mNotificationBuilderList.get(i).getNotifibuilder() != null && mgr.mNotificationBuilderList.get(i).getNotification() != null)
            		return;
            	else
            		mgr.mNotificationBuilderList.remove(i);
                    break;
              }
        }
     
        // Reached when no exact entry existed or the old one was just removed.
        NotificationBuilderItem item = new NotificationBuilderItem();
        item.setNotifibuilder(builder);
        item.setType(type);
        item.setKey(key);
        mgr.mNotificationBuilderList.add(item);
    }


    public void deliverNotification(Context context, String title, String content,String Ticker, int management_ID) {
    	buildAndDisplayNotification( context,  title,   content,Ticker,management_ID,0);
    }
    

    /**
     * 描述：
     *
     * @param context
     * @param title
     * @param content
     * @param newid
     */
    private void buildAndDisplayNotification(Context context, String title, String content,String Ticker,int newid,int key) {
    	if (notificationManager == null)
    	    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
        IYiYiNotificationBuilder builder = null;
        NotificationBuilderItem mNotification;
        int notifyID;

        mNotification = getNotifiItem(newid,key);
      
        if (mNotification != null && mNotification.getNotifibuilder() != null) {
        	Log.d(TAG, mNotification.toString());
        	builder =mNotification.getNotifibuilder();
        } else {
            Log.e(TAG, "builder is null, please setMyNotificationBuilder first");
            return;
        }
        
        notifyID = mNotification!=null?mNotification.getNotifiID():0;
        // Only the first delivery assigns an id; storing it on the entry makes later deliveries
        // reuse it, so the system replaces the shown notification.
        if (notifyID == 0) {
        	//新消息 提醒需要替换
    	    notifyID = generateNotification();
    	    mNotification.setNotifiID(notifyID);
    	    Log.w(TAG, "notify id is 0, new id:" + notifyID);
    	}
        
        Notification notification = builder.buildNotification(title, content,Ticker);
        // The built notification is kept on the entry, and setMyNotificationBuilder checks it
        // before refusing to replace the builder.
        mNotification.setNotification(notification);
        
        notificationManager.notify(notifyID,notification);

    }

    protected int generateNotification() {

        // Pre-increment then wrap: from 1049 the next value is 1050, which reaches the limit and
        // resets, so 1000 is returned; the cycle then continues with 1001, 1002.
        if (++mCurrentId >= START_ID + RANGE) {
            mCurrentId = START_ID;
        }
        return mCurrentId;
    }

    

}
