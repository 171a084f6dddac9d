/*
 * Unlike android-wheel, there is no cyclic mode, no top and bottom shading and no centre drawable.
 * Rows are plain text that this view draws itself.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for android-wheel's WheelView (kankan.wheel.widget): a vertical picker that shows
 * visibleItems rows of text with the current one between two lines. Dragging or flinging moves the
 * current item one row at a time (each step is reported to the changing listeners) and the wheel
 * then settles on the nearest row, which ends the scroll for the scrolling listeners.
 */
public class WheelView extends View {
	private static final int TEXT_COLOR = 0xFF999999, CURRENT_COLOR = 0xFF222222, LINE_COLOR = 0xFFCCCCCC;

	private AbstractWheelTextAdapter mAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	/** Pixels the rows are shifted from rest; positive shows earlier items. */
	private int mOffset;
	private final int mItemHeight;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private int mLastScrollY;
	private float mLastTouchY;
	private boolean mTouching, mScrolling;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		mLinePaint.setColor(LINE_COLOR);
		mItemHeight = (int) (mTextPaint.getTextSize() * 2.5f);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	/**
	 * This takes the text adapter class; the library's setViewAdapter accepts any
	 * WheelViewAdapter.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		mOffset = 0;
		invalidate();
	}

	/** Out-of-range indexes are ignored; a change is reported to the changing listeners. */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= count()) {
			return;
		}
		mOffset = 0;
		moveTo(index);
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void moveTo(int index) {
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		for (OnWheelChangedListener l : mChangingListeners) {
			l.onChanged(this, old, index);
		}
	}

	/** Shifts the rows by delta pixels, moving the current item by whole rows, never past the ends. */
	private void shift(int delta) {
		mOffset += delta;
		int target = Math.max(0, Math.min(count() - 1, mCurrentItem - mOffset / mItemHeight));
		mOffset -= (mCurrentItem - target) * mItemHeight;
		moveTo(target);
		if ((target == 0 && mOffset > 0) || (target == count() - 1 && mOffset < 0)) {
			// an end is reached: a fling stops here
			mOffset = 0;
			mScroller.forceFinished(true);
		}
		invalidate();
	}

	private void setScrolling(boolean scrolling) {
		if (mScrolling == scrolling) {
			return;
		}
		mScrolling = scrolling;
		for (OnWheelScrollListener l : mScrollingListeners) {
			if (scrolling) {
				l.onScrollingStarted(this);
			} else {
				l.onScrollingFinished(this);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) {
			return false;
		}
		mGesture.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mTouching = true;
			mLastTouchY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - mLastTouchY);
			if (dy != 0) {
				setScrolling(true);
				mLastTouchY += dy;
				shift(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouching = false;
			invalidate();
			break;
		}
		return true;
	}

	/** Runs the fling, then settles on the nearest row and ends the scroll. */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			shift(y - mLastScrollY);
			mLastScrollY = y;
			invalidate();
		} else if (mScrolling && !mTouching) {
			if (Math.abs(mOffset) > 1) {
				int half = mItemHeight / 2;
				int d = mOffset > half ? mItemHeight - mOffset : mOffset < -half ? -mItemHeight - mOffset : -mOffset;
				mLastScrollY = 0;
				mScroller.startScroll(0, 0, 0, d, 200);
				invalidate();
			} else {
				mOffset = 0;
				setScrolling(false);
				invalidate();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/**
	 * Text colours and size are fixed here, whereas the library takes them from the adapter's text
	 * settings.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float textShift = -(mTextPaint.descent() + mTextPaint.ascent()) / 2;
		int half = mVisibleItems / 2 + 1;
		for (int i = Math.max(0, mCurrentItem - half); i <= Math.min(count() - 1, mCurrentItem + half); i++) {
			CharSequence text = mAdapter.getItemText(i);
			if (text == null) {
				continue;
			}
			mTextPaint.setColor(i == mCurrentItem ? CURRENT_COLOR : TEXT_COLOR);
			float y = cy + (i - mCurrentItem) * mItemHeight + mOffset + textShift;
			canvas.drawText(text, 0, text.length(), cx, y, mTextPaint);
		}
		canvas.drawLine(0, cy - mItemHeight / 2f, getWidth(), cy - mItemHeight / 2f, mLinePaint);
		canvas.drawLine(0, cy + mItemHeight / 2f, getWidth(), cy + mItemHeight / 2f, mLinePaint);
	}
}
