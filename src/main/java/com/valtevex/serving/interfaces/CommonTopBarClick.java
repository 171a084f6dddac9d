package com.valtevex.serving.interfaces;

/** 
 * @ClassName: CommonTopBarClick
 * @Description: 标题栏按钮响应
 */
public interface CommonTopBarClick {
	/**
	 * Called when the left title-bar button is tapped.
	 */
	public void onClickLeft();

	public void onClickRight();
}
