/*
 * Single entry point for analytics: getInstance always returns a uMengEventImpl, whose overrides
 * report to Umeng's MobclickAgent, while this base class's event methods do nothing.
 * statisticalCommonEvent packs a clicked item's name into a map and sends it through the map
 * overload, which is overridden.
 */
package com.valtevex.serving.statistical;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticalWrapper {

    private static StatisticalWrapper instance = null;

    public static StatisticalWrapper getInstance() {

        if (instance == null) {
            instance = new uMengEventImpl();
        }
        return instance;
    }

    /**
     * 友盟的初始化
     */
    public static void initStatisticalConfig(Context context) {
        //关闭自动统计
        MobclickAgent.openActivityDurationTrack(false);
        // Called at startup after turning off automatic activity duration tracking, so page
        // durations are not tracked on their own. updateOnlineConfig fetches the online parameters
        // for this context.
        MobclickAgent.updateOnlineConfig(context);
    }

    public void onEvent(Context context, String eventId) {
    }

    public void onEvent(Context context, String eventId, HashMap<String, String> map) {
    }

    public void onEventValue(Context context, String id, Map<String, String> m, int du) {

    }

    public void onEvent(Context context, String eventId, String sType, String sValue) {

    }

    public void onEvent(Context context, String eventId, String label) {

    }

    public void onEvent(Object obj, String eventName, String value) {

    }


    public void onEventBegin(Context context, String eventid) {

    }

    public void onEventEnd(Context context, String eventid) {

    }

    public void onEventBegin(Context context, String eventId, String flag) {

    }

    public void onEventEnd(Context context, String eventId, String flag) {
    }

    /**
     * Example: id "main_type_sel" with name "Drinks" sends the map {name=Drinks}. The call
     * dispatches to the subclass override, so the event is reported to Umeng.
     */
    public void statisticalCommonEvent(Context context, String id, String name) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(StatisticalConst.CLICK_ITEM_NAME, name);
        onEvent(context, id, map);
    }
}
