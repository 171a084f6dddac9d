/*
 * Keeps a single in-memory shopping cart of GoodsItem entries and reports sums over it.
 * updateBuyNum merges a quantity by product id, puts new items at the front and drops any entry
 * whose count is zero or less. cache2View copies cart counts into lists built for display, and
 * takes unit and price text back from them. getAllPids builds the "pid_num" string that
 * getAllPidsMD5 then hashes, so call them in that order. getGoodslist hands out the live list, so
 * callers share it and can change it.
 */
package com.valtevex.serving.logic;

import android.util.Log;

import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.utils.MD5;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopCarDataCache {

	private List<GoodsItem> goodslist = new ArrayList<GoodsItem>();

	/**
	 * Holder idiom: the instance is created only when getInstance first touches this class, and
	 * the JVM's class-initialization locking ensures it is created once.
	 */
	private static class LazyHolder {
		private static final ShopCarDataCache sInstance = new ShopCarDataCache();
	}

	public static ShopCarDataCache getInstance() {
		return LazyHolder.sInstance;
	}
	
	/**
	 * Formats the unrounded product to exactly one decimal place with at least one integer digit,
	 * using the default locale's symbols; e.g. 3 × 2.5 gives "7.5" and a zero count gives "0.0".
	 */
	public static String getSpend(int num,double price){
		double spend = num * price;
		DecimalFormat fnum = new DecimalFormat("##0.0");  
		String result = fnum.format(spend);
		return result;
	}
	
	public static String getFormatString(double data){
		DecimalFormat fnum = new DecimalFormat("##0.0");  
		String result = fnum.format(data);
		return result;
	}
	
	public void clear(){
		goodslist.clear();
	}
	
	public List<GoodsItem> getGoodslist() {
		return goodslist;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes the caller makes show up
	 * in the cart.
	 */
	public void setGoodslist(List<GoodsItem> goodslist) {
		this.goodslist = goodslist;
	}
	
	/*
	 * 删除对象方法
	 */
	public void delItem(GoodsItem obj){
		// Matches by product id and handles only the first match; the count is set to 0 before
		// removal so any other holder of that same object sees it as no longer bought.
		for(int i=0; goodslist != null && i<goodslist.size(); i++){
			if(goodslist.get(i).getProductid() == obj.getProductid()){
				goodslist.get(i).setBuyNum(0);
				goodslist.remove(i);
				break;
			}
		}
	}
	
	/*
	 * 通过下标获取对应单个商品
	 */
	public GoodsItem getItemByIndex(int index){
		// Returns null for an empty cart or any index outside 0..size-1 instead of throwing.
		return (goodslist != null && goodslist.size() > 0 && index >= 0 && index < goodslist.size()) ? goodslist.get(index):null;
	}
	
	/*
	 * 获取所有id 和数量字符串 eg 31295_77,31295_88
	 */
	public String getAllPids(){
		// Stays null for an empty cart, so the result is null rather than ""; e.g. items (31295,
		// 2) then (31296, 1) give "31295_2,31296_1", in list order, where newest items come first.
		String pidNumList = null;
		
		for(int i=0; goodslist != null && i< goodslist.size(); i++){
			if(pidNumList == null){
				pidNumList = goodslist.get(i).getProductid()+"_"+goodslist.get(i).getBuyNum();
			}else {
				pidNumList += ","+goodslist.get(i).getProductid()+"_"+goodslist.get(i).getBuyNum();
			}
		}
		
		Log.d("ShopCarDataCache", "getAllPids:"+pidNumList);
		return pidNumList;
	}
	
	/*
	 * 获取所有id串并且处理成md5 
	 */
	public String getAllPidsMD5(String allPids){
		String pidMd5 = null;
		if(allPids != null){
			// A fixed suffix is appended before hashing, so the hash differs from a plain MD5 of
			// the id string; null input yields null.
			String waitmd5str = allPids+"@order_create";
			pidMd5 = MD5.encrypt(waitmd5str);
		}
		return pidMd5;
	}	
	/*
	 * 更新数量后删除数量为0的商品
	 */
	public void updateBuyNum(GoodsItem newobj){
		// An existing entry takes the new count in place; an unknown id is added at index 0 only
		// if its count is positive. The cleanup afterwards removes an entry just set to 0, so
		// passing count 0 for a cart item deletes it.
		boolean isFind = false;
		for(int i=0; i<goodslist.size(); i++){
			if(goodslist.get(i).getProductid() == newobj.getProductid()){
				goodslist.get(i).setBuyNum(newobj.getBuyNum());
				isFind = true;
				break;
			}
		}
		if(isFind == false && newobj.getBuyNum() > 0){
			goodslist.add(0,newobj);
		}
		clearPayZeroItem();
	}
	
	private void clearPayZeroItem(){
		for(int i=0; goodslist != null && i<goodslist.size(); i++){
			if(goodslist.get(i).getBuyNum() <= 0){
				goodslist.remove(i);
				// Stepping back re-checks the element that shifted into slot i after the removal,
				// so two zero-count items in a row are both removed.
				i--;
			}
		}
	}
	
	/*
	 * 缓存数据同步到视图
	 */
	public void cache2View(List<GoodsItem> workarray){
		// With an empty cart every display item is reset to 0; otherwise matched items take the
		// cart count and unmatched ones keep whatever count they already had.
		boolean HasShopingCarData = false;
		if(goodslist != null && goodslist.size()>0)
			HasShopingCarData = true;
		
		for(int i=0; workarray != null && i<workarray.size(); i++){
			if(HasShopingCarData){
				cache2View(workarray.get(i));
			}else {
				workarray.get(i).setBuyNum(0);
			}
		}
	}
	
	/*
	 * 缓存数据同步到视图
	 */
	public void cache2View(GoodsItem obj){
		
		for(int i=0; i<goodslist.size(); i++){
			
			// Data flows both ways: the cart entry takes unit and price text from the display
			// item, and the display item takes the cart's count.
			if(goodslist.get(i).getProductid() == obj.getProductid()){
				
				goodslist.get(i).setUnit(obj.getUnit());
				goodslist.get(i).setPrice_desc(obj.getPrice_desc());
										
				obj.setBuyNum(goodslist.get(i).getBuyNum());
				break;
			}
		}
	}
	
	public double getSpend(){
		double spend = 0;
		for(int i=0; i<goodslist.size(); i++){
			// Sum is unrounded; pass it through getFormatString for display.
			spend += goodslist.get(i).getBuyNum()*goodslist.get(i).getPrice();
		}
		return spend;
	}
	
	public int getShopCarNum(){
		// Counts distinct entries, not units; use gettotalNum for the unit total.
		return goodslist.size();
	}
	
	public int getNumByCID(int cid){
		int num = 0 ;
		for(int i=0; i<goodslist.size(); i++){
			// Adds up units of every entry in the given category.
			if(goodslist.get(i).getCid() == cid){
				num += goodslist.get(i).getBuyNum();
			}
		}
		return num;
	}
	
	public int gettotalNum() {
		int TotalNum = 0;
		for(int i=0; i<goodslist.size(); i++){
			TotalNum += goodslist.get(i).getBuyNum();
		}
		return TotalNum;
	}
}
