/*
 * Carries one order's id, its summed amount as a double and a charge string through getters and
 * setters; toString prints all three fields in that order.
 */
package com.valtevex.serving.model;

public class OrderItem {
	private String orderid;
	private double sumAmount;
	private String charge;

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public double getSumAmount() {
		return sumAmount;
	}

	public void setSumAmount(double sumAmount) {
		this.sumAmount = sumAmount;
	}

	@Override
	public String toString() {
		return "OrderItem [orderid=" + orderid + ", sumAmount=" + sumAmount
				+ ", charge=" + charge + "]";
	}

}
