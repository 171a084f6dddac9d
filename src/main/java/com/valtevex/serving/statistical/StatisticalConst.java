/*
 * Names the event parameter keys and event ids passed to the analytics wrapper, such as the "name"
 * key for clicked items.
 */
package com.valtevex.serving.statistical;

public class StatisticalConst {
    public static final String CLICK_ITEM_NAME="name"; // 被点击内容的名称
    public static final String CHECKOUT_NUM = "checkout_num";
    public static final String MAIN_TYPE_SEL = "main_type_sel";
    public static final String SECOND_TYPE_SEL= "second_type_sel";
    public static final String SECOND_TYPE_CLICK ="second_type_click";
}
