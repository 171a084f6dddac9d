/*
 * Extends ListView with a header row whose height follows the finger and a footer whose bottom
 * padding grows with an upward pull. onTouchEvent turns vertical moves into header height or
 * footer pull, and on release decides whether to start a refresh or a load. startLoadMore,
 * stopRefresh and stopLoadMore change the mRefreshing and mLoading flags, and updateHeader and
 * updateFooter redraw the hints and progress views from those flags and the current pull.
 */
package com.valtevex.serving.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtevex.serving.R;

/**
 * A ListView with pull-to-refresh and load-more. Pulling the list down at its top reveals the
 * header (xlistview_header); released past the header's height it starts a refresh, and the header
 * stays until stopRefresh(). Pulling up at the bottom or tapping the footer (xlistview_footer)
 * loads more until stopLoadMore(). Both go to the IXListViewListener with the list as fromView;
 * isUpdateTime is false for a refresh the user asked for.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh(View fromView, boolean isUpdateTime);

		void onLoadMore(View fromView);
	}

	/**
	 * Finger movement is divided by this, so the pull moves more slowly than the finger: 90 px of
	 * drag adds 50 px.
	 */
	private static final float DRAG_RATE = 1.8f;
	private IXListViewListener mListener;
	private final View mHeaderContent, mHeaderArrow, mHeaderProgress, mFooterContent, mFooterProgress;
	private final TextView mHeaderHint, mHeaderTime, mFooterHint;
	private final FrameLayout mHeader, mFooter;
	/**
	 * mHeaderVisible is the header row's height in px, 0 when hidden; mFooterPull is the footer's
	 * extra bottom padding.
	 */
	private int mHeaderVisible, mFooterPull;
	private boolean mPullRefresh = true, mPullLoad = true, mRefreshing, mLoading;
	/**
	 * -1 means no previous touch Y is known, and onTouchEvent then takes the current Y as the
	 * start.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// the header row is as tall as the pull; its content sits at the row's bottom
		mHeader = new FrameLayout(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// Forces the row height to the pull amount, so a height of 0 hides the header
				// entirely.
				setMeasuredDimension(getMeasuredWidth(), mHeaderVisible);
			}
		};
		mHeaderContent = inflater.inflate(R.layout.xlistview_header, mHeader, false);
		mHeader.addView(mHeaderContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mHeaderArrow = mHeaderContent.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContent.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContent.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable header; it counts in getCount and getFirstVisiblePosition, so
		// position 0 is the header.
		addHeaderView(mHeader, null, false);

		// the footer row holds the content, hidden when loading more is off, above a pull gap
		mFooter = new FrameLayout(context);
		mFooterContent = inflater.inflate(R.layout.xlistview_footer, mFooter, false);
		mFooter.addView(mFooterContent);
		mFooterProgress = mFooterContent.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterContent.findViewById(R.id.xlistview_footer_hint_textview);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer counts as the last position, which the load-more check in onTouchEvent
		// compares against getCount() - 1.
		addFooterView(mFooter, null, false);
		updateHeader();
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		// Disabling hides the header at once; a refresh already running keeps its flag until
		// stopRefresh.
		if (!enable) {
			setHeaderVisible(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		// startLoadMore also checks mPullLoad, so a disabled footer never starts a load.
		mFooter.setClickable(enable);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running; otherwise it resets the hint and animates the
		// header back to 0.
		if (mRefreshing) {
			mRefreshing = false;
			updateHeader();
			animateHeader(0);
		}
	}

	public void stopLoadMore() {
		// Clears the flag whether or not a load is running.
		mLoading = false;
		updateFooter();
	}

	private void startLoadMore() {
		// The flag stops a second onLoadMore while one is pending, whether the load came from a
		// tap or a pull.
		if (mPullLoad && !mLoading) {
			mLoading = true;
			updateFooter();
			if (mListener != null) {
				mListener.onLoadMore(this);
			}
		}
	}

	private void setHeaderVisible(int height) {
		// Negative heights from an upward drag are clamped to 0; requestLayout makes the
		// overriding onMeasure apply the new height.
		mHeaderVisible = Math.max(0, height);
		updateHeader();
		mHeader.requestLayout();
	}

	private void animateHeader(int to) {
		// Animates from the current height, for example from 180 down to a 60 px content height
		// for a refresh, laying out again on each frame.
		ValueAnimator animator = ValueAnimator.ofInt(mHeaderVisible, to);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisible((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void updateHeader() {
		mHeaderArrow.setVisibility(mRefreshing ? INVISIBLE : VISIBLE);
		mHeaderProgress.setVisibility(mRefreshing ? VISIBLE : INVISIBLE);
		// The ready hint shows once the row is taller than its content, the same test the release
		// uses to start a refresh.
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: mHeaderVisible > mHeaderContent.getHeight() ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
	}

	private void updateFooter() {
		mFooterProgress.setVisibility(mLoading ? VISIBLE : GONE);
		mFooterHint.setVisibility(mLoading ? GONE : VISIBLE);
		// Ready once the pull exceeds half the footer content's height: with a 40 px footer, a
		// pull of 21 px is ready.
		mFooterHint.setText(mFooterPull > mFooterContent.getHeight() / 2 ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
		mFooter.setPadding(0, 0, 0, mFooterPull);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Also covers moves whose DOWN went elsewhere, so the first delta after a reset is 0.
		if (mLastY == -1 || action == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getRawY();
		}
		if (action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls the header only at the top of the list, and while it shows, upward moves
			// shrink it too; setSelection(0) keeps the list pinned while the header grows.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0 && (mHeaderVisible > 0 || dy > 0)) {
				setHeaderVisible(mHeaderVisible + (int) (dy / DRAG_RATE));
				setSelection(0);
			} else if (mPullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || dy < 0)) {
				// Upward drags have a negative dy, so subtracting grows the pull: dy = -36 adds 20
				// px.
				mFooterPull = Math.max(0, mFooterPull - (int) (dy / DRAG_RATE));
				updateFooter();
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mLastY = -1;
			// On release, a header taller than its content starts a refresh and settles at the
			// content height; otherwise it animates back to 0.
			if (!mRefreshing && mHeaderVisible > 0) {
				if (mHeaderVisible > mHeaderContent.getHeight()) {
					mRefreshing = true;
					updateHeader();
					if (mListener != null) {
						mListener.onRefresh(this, false);
					}
				}
				animateHeader(mRefreshing ? mHeaderContent.getHeight() : 0);
			}
			if (mFooterPull > 0) {
				// The threshold is read before the pull is reset, because updateFooter must show
				// the normal hint again.
				boolean load = mFooterPull > mFooterContent.getHeight() / 2;
				mFooterPull = 0;
				updateFooter();
				if (load) {
					startLoadMore();
				}
			}
		}
		// The event is always passed on, so the list still scrolls and handles clicks.
		return super.onTouchEvent(ev);
	}
}
