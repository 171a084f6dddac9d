/*
 * Binds to a ViewPager and mirrors its pages as tab views in a horizontal LinearLayout.
 * setViewPager registers an adapter observer that rebuilds the tabs and a page listener that
 * passes the scroll position and offset to onDraw and the selection to select; it then builds the
 * tabs once. select marks one tab as selected, scrolls to centre it after layout and redraws.
 * onDraw paints the underline between the current tab and the next in proportion to the swipe
 * offset.
 */
package com.valtevex.serving.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtevex.serving.R;

/**
 * A scrolling row of tabs for a ViewPager, one psts_tab per page titled by the adapter's page
 * title and rebuilt whenever the adapter's data changes. Tapping a tab shows its page; the current
 * tab is selected and underlined, the line following the pager while it is swiped, and the row
 * scrolls to keep the current tab in the middle.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private ViewPager mPager;
	private int mCurrentPosition;
	private float mCurrentOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// Ensures that onDraw runs, because the underline is drawn by this view itself and not by
		// the tabs.
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// The underline is 3 dp thick, for example 9 px at density 3.
		mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// The adapter must be set before this call; the observer keeps the tab row in step with
		// later adapter changes.
		pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the page on the left of the swipe and positionOffset the fraction
				// towards the next one: 1 and 0.25 mean a quarter of the way from page 1 to page
				// 2.
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		notifyDataSetChanged();
	}

	private void notifyDataSetChanged() {
		// The tabs are rebuilt from scratch, so they never pile up across data changes; each click
		// listener captures its own index.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = inflater.inflate(R.layout.psts_tab, mTabsContainer, false);
			((TextView) tab.findViewById(R.id.psts_tab_title)).setText(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab);
		}
		// The offset is reset because a rebuild may come mid-swipe, so the line restarts at the
		// pager's current page.
		mCurrentPosition = mPager.getCurrentItem();
		mCurrentOffset = 0;
		select(mCurrentPosition);
	}

	private void select(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			mTabsContainer.getChildAt(i).setSelected(i == position);
		}
		final View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Posted so the scroll uses the tab's position and width after the layout pass; tabs
			// that are not yet laid out still have zero bounds.
			post(new Runnable() {
				@Override
				public void run() {
					// Scrolls so the tab is centred: a 200 px tab at left 600 in a 480 px strip
					// scrolls to 600 - 140 = 460. HorizontalScrollView clamps the value at the
					// ends.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		// When there is no tab at that index, for example with an empty adapter, no line is drawn.
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		// Both edges are interpolated: with offset 0.5, a tab spanning 0–100 and a next tab
		// spanning 100–300 give a line from 50 to 200.
		if (next != null && mCurrentOffset > 0) {
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		// the line takes the colour of the title
		mIndicatorPaint.setColor(((TextView) tab.findViewById(R.id.psts_tab_title)).getCurrentTextColor());
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}
}
