/*
 * Callbacks for a title bar that has left and right buttons and a segment selector.
 */
package com.valtevex.serving.interfaces;

/** 
 * @ClassName: CommonTopBarWithSegmentClick
 * @Description: 标题栏按钮响应,有分段选择控件的
 */
public interface CommonTopBarWithSegmentClick {
	public void onClickLeft();

	public void onClickRight();

	public void onSegmentChanged(String id, String selItemName);
}
