package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for baoyz SwipeMenuListView's SwipeMenu (com.baoyz.swipemenulistview): the buttons that
 * a left swipe reveals on one row, in order.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
