package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * Stand-in for the PullToRefreshSwipeMenuListView bridge (com.handmark.pulltorefresh.library) that
 * puts a baoyz SwipeMenuListView inside pull-to-refresh.
 */
public class PullToRefreshSwipeMenuListView extends PullToRefreshBase<SwipeMenuListView> {

	public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeMenuListView createRefreshableView(Context context) {
		return new SwipeMenuListView(context);
	}
}
