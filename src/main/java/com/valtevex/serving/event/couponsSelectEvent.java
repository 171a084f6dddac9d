/*
 * Pairs a chosen coupon item with its index. Both are set by the constructor and can be changed
 * later through the setters.
 */
package com.valtevex.serving.event;

import com.valtevex.serving.model.CouponsSelItem;

/**
 * Class : couponsSelectEvent
 * Description :  选择优惠券事件
 */
public class couponsSelectEvent {
    /**
     * The index and item are stored as given, with no range or null check.
     */
    private int index;
    private CouponsSelItem item;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public CouponsSelItem getItem() {
        return item;
    }

    public void setItem(CouponsSelItem item) {
        this.item = item;
    }

    public couponsSelectEvent(int index,CouponsSelItem item) {
        this.index = index;
        this.item = item;
    }

}
