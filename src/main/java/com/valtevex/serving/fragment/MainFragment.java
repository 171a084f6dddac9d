/*
 * Shows the main shopping page: a search entry plus a tab strip bound to a ViewPager, whose pages
 * come from a list of goods types fetched from the server. onCreateView runs initView before
 * updateView, because updateView reads the adapter and the loading and content views that initView
 * looks up. getData caches the raw response, parses it into GoodsTypeItem objects and hands them
 * to the adapter. It then lets updateView swap the loading view for the content once pages exist.
 * setUserVisibleHint retries the request when the fragment becomes visible and no list has been
 * taken in yet. Page selections are reported as statistics events carrying the selected type's
 * name.
 */
package com.valtevex.serving.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.GoodMainTypePagerAdapter;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.GoodsTypeItem;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.statistical.StatisticalWrapper;
import com.valtevex.serving.ui.FloatView;
import com.valtevex.serving.ui.PagerSlidingTabStrip;
import com.valtevex.serving.utils.ACache;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.UrlUtils;

import cz.msebera.android.httpclient.Header;

import java.util.List;

@SuppressLint("InflateParams")
public class MainFragment extends BaseFragment {

	private View vMainContent;
	private View vloading;
	private View vSearch;
	private PagerSlidingTabStrip mTab;
	private ViewPager mViewPager;
	private GoodMainTypePagerAdapter mGoodMainTypePagerAdapter;

	/**
	 * Set only after a response has been parsed and given to the adapter; while it is false,
	 * becoming visible triggers another request.
	 */
	private boolean isGetedData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		mRoot = view;

		initView();
		updateView();

		// Cleared for every new view, so visibility changes keep requesting until this view's
		// fetch succeeds.
		isGetedData = false;
		getData();
		FloatView.getInstance().init(getActivity());

		return view;
	}

	private void getData() {
		RestClient.getInstance().get(UrlUtils.GOODS_TYPE, null,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							// The raw text is cached before parsing, so it is stored even when
							// parsing then fails.
							ACache.get(getActivity(), "good_type").put(
									"good_type_list", responseString);
							// The body is parsed twice: the outer object carries the list as a
							// JSON string, which is parsed again into items.
							BaseJsonMode basejson = JSON.parseObject(
									responseString, BaseJsonMode.class);
							List<GoodsTypeItem> goodstypelist = JSON.parseArray(
									basejson.getList(), GoodsTypeItem.class);
							mGoodMainTypePagerAdapter.setList(goodstypelist);
							isGetedData = true;
						} catch (Exception e) {

						}
						// Runs whether or not parsing succeeded; after a failure the adapter keeps
						// its old count, so an empty adapter leaves the loading view showing.
						updateView();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});

	}

	private void updateView() {
		// The adapter's page count alone decides: zero pages shows the loading view, any pages
		// show the content.
		if (mGoodMainTypePagerAdapter.getCount() == 0) {
			vloading.setVisibility(View.VISIBLE);
			vMainContent.setVisibility(View.GONE);
		} else {
			vloading.setVisibility(View.GONE);
			vMainContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.id_fragment_ll_search) {
			StartActivityUtils.startSearchActivity(getActivity());
		}
	}

	@Override
	protected void initView() {
		super.initView();
		vMainContent = mRoot.findViewById(R.id.id_main_content);
		vloading = mRoot.findViewById(R.id.id_loading_view);

		vSearch = mRoot.findViewById(R.id.id_fragment_ll_search);
		vSearch.setOnClickListener(this);

		mTab = (PagerSlidingTabStrip) mRoot
				.findViewById(R.id.id_velegtable_list_tab);
		mViewPager = (ViewPager) mRoot
				.findViewById(R.id.id_velegtable_list_viewpager);
		// Keeps two pages on each side of the current one alive instead of rebuilding them on
		// every swipe.
		mViewPager.setOffscreenPageLimit(2);

		mGoodMainTypePagerAdapter = new GoodMainTypePagerAdapter(
				getChildFragmentManager());
		mViewPager.setAdapter(mGoodMainTypePagerAdapter);
		mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// The strip takes its tabs from the pager, which already holds the adapter at this point.
		mTab.setViewPager(mViewPager);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// After super, getUserVisibleHint reports the new value, so this runs when the fragment
		// turns visible with no data yet.
		if (getUserVisibleHint() && !isGetedData) {
			getData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the floating view that onCreateView set up with this activity.
		FloatView.getInstance().destroy();
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			try {
				// The position indexes the adapter's list; any exception, such as a list not set
				// yet or an index past its end, is caught, and no event is sent.
				StatisticalWrapper.getInstance().statisticalCommonEvent(getActivity(),
						"main_type_sel",
						mGoodMainTypePagerAdapter.getList().get(position).getName());
			} catch (Exception e) {

			}

		}

	}

}
