/*
 * Reports app events to Umeng analytics through MobclickAgent, as the concrete subclass that
 * StatisticalWrapper.getInstance hands out. Each override first calls the empty base method and
 * then the matching MobclickAgent call. The type/value overload builds a one-entry map and passes
 * it to the map overload, so it takes the same reporting path. Begin and end calls with the same
 * event id, plus flag where given, bracket a timed event.
 */
package com.valtevex.serving.statistical;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计的具体实现类
 * @ClassName: uMengEventImpl
 *
 */
public class uMengEventImpl extends StatisticalWrapper {

    @Override
    public void onEvent(Context context, String eventId) {
        super.onEvent(context, eventId);
        MobclickAgent.onEvent(context, eventId);
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> map) {
        super.onEvent(context, eventId, map);
        MobclickAgent.onEvent(context, eventId, map);

    }

    @Override
    public void onEventValue(Context context, String id, Map<String, String> m, int du) {
        super.onEventValue(context, id, m, du);
    }

    @Override
    public void onEvent(Context context, String eventId, String sType, String sValue) {
        // Example: eventId "checkout_num" with sType "count" and sValue "3" yields the map
        // {count=3}, which the map overload reports.
        super.onEvent(context, eventId, sType, sValue);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(sType, sValue);
        onEvent(context, eventId, map);
    }

    @Override
    public void onEvent(Context context, String eventId, String label) {
        super.onEvent(context, eventId, label);
        MobclickAgent.onEvent(context, eventId, label);
    }

    @Override
    public void onEventBegin(Context context, String eventid) {
        super.onEventBegin(context, eventid);
        // Starts a timed event that stays open until onEventEnd is called with the same id.
        MobclickAgent.onEventBegin(context, eventid);
    }

    @Override
    public void onEventEnd(Context context, String eventid) {
        super.onEventEnd(context, eventid);
        MobclickAgent.onEventEnd(context, eventid);
    }


    @Override
    public void onEventBegin(Context context, String eventId, String flag) {
        super.onEventBegin(context, eventId, flag);
        MobclickAgent.onEventBegin(context, eventId, flag);
    }

    @Override
    public void onEventEnd(Context context, String eventId, String flag) {
        super.onEventEnd(context, eventId, flag);
        MobclickAgent.onEventEnd(context, eventId, flag);
    }
}
