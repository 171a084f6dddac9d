/*
 * Represents one row of an order list: order id, user, status and payment codes, a time string, a
 * price, a products string and integer flags for return, cancel and rebuy. It is Serializable, and
 * OnInitMap gives the inherited view map one entry per order-row view id, every entry an empty
 * string, before passing it to setmMap.
 */
package com.valtevex.serving.model;

import com.valtevex.serving.R;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class OrderListItem extends BaseViewItem implements Serializable {
	/**
	 * Fixing the serial version makes Java serialization check this value instead of one computed
	 * from the class shape, so adding fields does not by itself reject older serialized objects.
	 */
	private static final long serialVersionUID = -3908796739442879424L;
	private String orderid;
	private int userid;
	private int status;
	private int pay_type;
	private int pay_status;
	private int pay_accept;// 1已经接受新订单,显示,0未接受
	private String status_desc;
	private String addtime;
	private double price;
	private String products;

	private int st_retreat;
	private int st_cancel;
	private int st_rebuy;
	private int order_type;

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public int getSt_retreat() {
		return st_retreat;
	}

	public void setSt_retreat(int st_retreat) {
		this.st_retreat = st_retreat;
	}

	public int getSt_cancel() {
		return st_cancel;
	}

	public void setSt_cancel(int st_cancel) {
		this.st_cancel = st_cancel;
	}

	public int getSt_rebuy() {
		return st_rebuy;
	}

	public void setSt_rebuy(int st_rebuy) {
		this.st_rebuy = st_rebuy;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPay_type() {
		return pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public String getStatus_desc() {
		return status_desc;
	}

	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public int getPay_accept() {
		return pay_accept;
	}

	public void setPay_accept(int pay_accept) {
		this.pay_accept = pay_accept;
	}

	/**
	 * Stops at products; the st_retreat, st_cancel, st_rebuy and order_type values are not
	 * printed.
	 */
	@Override
	public String toString() {
		return "OrderListItem [orderid=" + orderid + ", userid=" + userid
				+ ", status=" + status + ", pay_type=" + pay_type
				+ ", pay_status=" + pay_status + ", pay_accept=" + pay_accept
				+ ", status_desc=" + status_desc + ", addtime=" + addtime
				+ ", price=" + price + ", products=" + products + "]";
	}

	@Override
	protected void OnInitMap() {
		// The key order below, kept by LinkedHashMap, runs from the header views through three
		// image slots to the buttons and list views.
		LinkedHashMap<Integer, Object> map =  new LinkedHashMap<Integer, Object>();
		if(map != null){
			map.put(R.id.id_order_id, "");
			map.put(R.id.id_order_time, "");
			map.put(R.id.id_order_status, "");

			map.put(R.id.id_goods_img1, "");
			map.put(R.id.id_goods_img2, "");
			map.put(R.id.id_goods_img3, "");

			// Button ids sit in the same map as text views; none receives a value from the fields
			// here, only an empty string.
			map.put(R.id.btn_backgoods, "");
			map.put(R.id.btn_canclegoods, "");
			map.put(R.id.btn_buyagain, "");
			map.put(R.id.id_pay_all,"");
			map.put(R.id.btn_operator, "");
			map.put(R.id.id_orderlist_view,"");
			map.put(R.id.id_goods_more,"");
			setmMap(map);
		}
	}

}
