package com.baoyz.swipemenulistview;

/**
 * Stand-in for baoyz SwipeMenuListView's SwipeMenuCreator (com.baoyz.swipemenulistview): fills the
 * menu of each row when the row is made.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
