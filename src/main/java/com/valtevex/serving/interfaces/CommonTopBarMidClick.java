package com.valtevex.serving.interfaces;

/** 
 * @ClassName: CommonTopBarMidClick
 * @Description: 标题中间需要点击才重新选择的页面
 */
public interface CommonTopBarMidClick {
	/**
	 * Called when the middle of the title bar is tapped.
	 */
	public void onClickMid();
}
