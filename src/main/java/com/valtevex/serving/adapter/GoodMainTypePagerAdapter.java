package com.valtevex.serving.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valtevex.serving.fragment.SubDetailListFragment;
import com.valtevex.serving.model.GoodsTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pages: one per main category, titled by its name, each a SubDetailListFragment
 * built from the category's id and its list of sub-categories.
 */
public class GoodMainTypePagerAdapter extends FragmentPagerAdapter {
	private List<GoodsTypeItem> mList = new ArrayList<GoodsTypeItem>();

	public GoodMainTypePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setList(List<GoodsTypeItem> list) {
		// A null list becomes an empty one. The list is not copied.
		mList = list == null ? new ArrayList<GoodsTypeItem>() : list;
		notifyDataSetChanged();
	}

	public List<GoodsTypeItem> getList() {
		return mList;
	}

	@Override
	public Fragment getItem(int position) {
		GoodsTypeItem item = mList.get(position);
		return new SubDetailListFragment(item.getId(), item.getList());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mList.get(position).getName();
	}
}
