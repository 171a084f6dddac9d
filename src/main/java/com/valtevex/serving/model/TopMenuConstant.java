/*
 * Holds a single menu-type constant, MENU_TYPE_ADDR, equal to 1.
 */
package com.valtevex.serving.model;

public class TopMenuConstant {

	public static final int MENU_TYPE_ADDR = 1;

}
