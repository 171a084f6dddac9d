/*
 * Shopping-cart event that records which screen it came from, using one of the FROM_ constants.
 */
package com.valtevex.serving.event;

/**
 * Class : ShopCarEvent
 * Description :  购物车
 */
public class ShopCarEvent {
    public static final int FROM_HOME = 1;
    public static final int FROM_SHOPCAR = 2;
    public static final int FROM_SEARCH = 3;
    public static final int FROM_CHECKOUT =  4;
    public static final int FROM_ORDER =  5;//订单详情到购物车

    /**
     * The no-argument constructor leaves this at 0, which matches none of the FROM_ constants.
     */
    private int fromType = 0;

    public ShopCarEvent() {

    }

    public ShopCarEvent(int fromType) {
        this.fromType = fromType;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }
}
