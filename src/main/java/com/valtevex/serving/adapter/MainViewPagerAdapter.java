/*
 * Serves a caller-supplied list of fragments to the pager, with each position used directly as a
 * list index.
 */
package com.valtevex.serving.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The main screen's pages: the given fragments, in order.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mList;

	public MainViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		// The list is stored by reference, so the caller's later changes show through this
		// adapter.
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
