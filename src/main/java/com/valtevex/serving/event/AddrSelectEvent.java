package com.valtevex.serving.event;

import com.valtevex.serving.model.AddrItem;

/**
 * Class : AddrSelectEvent
 * Description :  选择收货地址事件 (the chosen row and its address)
 */
public class AddrSelectEvent {
    private int index;
    private AddrItem item;

    /**
     * The item is kept as given, not copied.
     */
    public AddrSelectEvent(int index, AddrItem item) {
        this.index = index;
        this.item = item;
    }

    public int getIndex() {
        return index;
    }

    public AddrItem getItem() {
        return item;
    }
}
