package com.valtevex.serving.model;

/**
 * Reply to a coupon choice: the new amount to pay.
 */
public class CouponsSelectItem {
	/**
	 * This is 0.0 when the reply lacks amount.
	 */
	private double amount;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
