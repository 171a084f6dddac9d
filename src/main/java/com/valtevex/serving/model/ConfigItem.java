package com.valtevex.serving.model;

/**
 * Server config {"value":N}: the minimum buy amount.
 */
public class ConfigItem {
	/**
	 * This is 0 when the reply lacks value.
	 */
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
