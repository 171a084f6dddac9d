/*
 * Holds one product's listing data plus a purchase quantity and remaining stock count, exposed
 * through plain getters and setters. updateData turns the displayed fields into a map from R.id
 * view ids to values and passes it to setmMap, inherited from BaseViewItem. Only picture, title,
 * describe, alias and price_desc reach that map with their own values; every other entry is an
 * empty string.
 */
package com.valtevex.serving.model;

import com.valtevex.serving.R;

import java.util.LinkedHashMap;

public class GoodsItem extends BaseViewItem {

	private int productid;
	private int dcid;
	private String title;
	private String name;
	private double price;
	private double sc_Price;
	private String picture;
	private String unit;
	private int specs;
	private int repertory;
	private int fable;
	private int coupon;
	private String describe;
	private String alias;
	private String price_desc;

	private int buyNum = 0; // 购买数量

	/**
	 * Separate from repertory; nothing in this class derives one from the other, so each must be
	 * set on its own.
	 */
	private int count = 0; // 商品剩余库存
	private int status;

	// cid 默认172
	private int cid = 172;
	private int retreat;// 是否允许退换货
	private int count_hh;
	private int count_th;

	public int getCount_hh() {
		return count_hh;
	}

	public void setCount_hh(int count_hh) {
		this.count_hh = count_hh;
	}

	public int getCount_th() {
		return count_th;
	}

	public void setCount_th(int count_th) {
		this.count_th = count_th;
	}

	public int getRetreat() {
		return retreat;
	}

	public void setRetreat(int retreat) {
		this.retreat = retreat;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	/**
	 * Sets buyNum to zero again after the field initializer, so each new item starts with a
	 * purchase quantity of zero.
	 */
	public GoodsItem() {
		super();
		buyNum = 0;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public int getDcid() {
		return dcid;
	}

	public void setDcid(int dcid) {
		this.dcid = dcid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getSc_Price() {
		return sc_Price;
	}

	public void setSc_Price(double sc_Price) {
		this.sc_Price = sc_Price;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getSpecs() {
		return specs;
	}

	public void setSpecs(int specs) {
		this.specs = specs;
	}

	public int getRepertory() {
		return repertory;
	}

	public void setRepertory(int repertory) {
		this.repertory = repertory;
	}

	public int getFable() {
		return fable;
	}

	public void setFable(int fable) {
		this.fable = fable;
	}

	public int getCoupon() {
		return coupon;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getPrice_desc() {
		return price_desc;
	}

	public void setPrice_desc(String price_desc) {
		this.price_desc = price_desc;
	}

	/**
	 * Prints every field, including buyNum, count, retreat, count_hh and count_th, which
	 * updateData leaves out of the view map.
	 */
	@Override
	public String toString() {
		return "GoodsItem [productid=" + productid + ", dcid=" + dcid
				+ ", title=" + title + ", name=" + name + ", price=" + price
				+ ", sc_Price=" + sc_Price + ", picture=" + picture + ", unit="
				+ unit + ", specs=" + specs + ", repertory=" + repertory
				+ ", fable=" + fable + ", coupon=" + coupon + ", describe="
				+ describe + ", alias=" + alias + ", price_desc=" + price_desc
				+ ", buyNum=" + buyNum + ", count=" + count + ", status="
				+ status + ", cid=" + cid + ", retreat=" + retreat
				+ ", count_hh=" + count_hh + ", count_th=" + count_th + "]";
	}

	/**
	 * Builds a fresh LinkedHashMap on each call, so the entries keep the insertion order written
	 * below and nothing from an earlier call is reused before the map goes to setmMap.
	 */
	@Override
	public void updateData() {
		LinkedHashMap<Integer, Object> map =  new LinkedHashMap<Integer, Object>();
		if(map != null){
			// Appending an empty string turns each value into a String; a null field becomes the
			// text null rather than a null entry.
			map.put(R.id.id_item_img, picture+"");
			map.put(R.id.id_goods_title, title + "");
			map.put(R.id.id_goods_des, describe+"");
			map.put(R.id.id_goods_alias, alias+"");
			// From here to id_pay_all the keys carry only empty strings; price, unit and buyNum
			// are not written into the map by this method.
			map.put(R.id.id_goods_act, "");
			map.put(R.id.id_goods_act_price, "");
			map.put(R.id.id_goods_pay, "");
			map.put(R.id.id_im_add, "");
			map.put(R.id.id_goods_num, "");
			map.put(R.id.id_im_reduce, "");
			map.put(R.id.id_goods_price, "");
			map.put(R.id.id_goods_uint,"");
			map.put(R.id.id_pay_all,"");
			map.put(R.id.id_goods_price_des, price_desc + "");
			setmMap(map);
		}
	}

}
