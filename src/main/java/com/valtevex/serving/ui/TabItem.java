package com.valtevex.serving.ui;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valtevex.serving.R;

/**
 * A bottom tab: an icon over a label. setTabAlpha(a) blends it from the normal look (0) to the
 * selected one (1): the selected icon is drawn with alpha a over the normal icon with 1-a, and the
 * label colour moves between the two colours, so neighbouring tabs cross-fade during a swipe.
 * Icons, label and colours come from the TabItem attributes.
 */
public class TabItem extends View {
	private static final ArgbEvaluator ARGB = new ArgbEvaluator();
	private final Drawable mIconNormal, mIconSelect;
	private final String mText;
	private final int mColorNormal, mColorSelect;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mAlpha;

	public TabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
		// The drawable is mutated so that setAlpha while drawing does not affect other users of
		// the same drawable resource.
		mIconNormal = mutate(a.getDrawable(R.styleable.TabItem_iconNormal));
		mIconSelect = mutate(a.getDrawable(R.styleable.TabItem_iconSelect));
		String text = a.getString(R.styleable.TabItem_textValue);
		mText = text == null ? "" : text;
		mColorNormal = a.getColor(R.styleable.TabItem_textColorNormal, Color.GRAY);
		mColorSelect = a.getColor(R.styleable.TabItem_textColorSelect, Color.BLACK);
		mTextPaint.setTextSize(a.getDimension(R.styleable.TabItem_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		a.recycle();
	}

	private static Drawable mutate(Drawable d) {
		return d == null ? null : d.mutate();
	}

	public void setTabAlpha(float alpha) {
		// The value is clamped to 0..1, so a pager offset slightly outside that range still blends
		// correctly.
		mAlpha = Math.max(0, Math.min(1, alpha));
		invalidate();
	}

	private int iconSize() {
		// Both icons are sized by the normal icon. Without a normal icon the size is 0 and neither
		// icon is drawn.
		return mIconNormal == null ? 0 : mIconNormal.getIntrinsicHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) Math.max(mTextPaint.measureText(mText), mIconNormal == null ? 0 : mIconNormal.getIntrinsicWidth());
		int h = iconSize() + (int) mTextPaint.getFontSpacing();
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float textHeight = mTextPaint.getFontSpacing();
		// a square icon as large as fits, up to its own size, over the label; both centred
		int size = (int) Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				Math.min(iconSize(), getHeight() - getPaddingTop() - getPaddingBottom() - textHeight));
		// Example: an 80x70 view with a 40px icon and 14px text gives size 40 (the 70-14 limit is
		// 56), left 20 and top (70-40-14)/2 = 8.
		int left = (getWidth() - size) / 2, top = (int) (getHeight() - size - textHeight) / 2;
		// Example: a tab alpha of 0.25 rounds to 64, so the normal icon is drawn at 191 and the
		// selected one at 64.
		int alpha = Math.round(mAlpha * 255);
		drawIcon(canvas, mIconNormal, left, top, size, 255 - alpha);
		drawIcon(canvas, mIconSelect, left, top, size, alpha);
		mTextPaint.setColor((Integer) ARGB.evaluate(mAlpha, mColorNormal, mColorSelect));
		// The baseline is placed so that the text's descent ends exactly at top + size +
		// textHeight.
		canvas.drawText(mText, getWidth() / 2f, top + size + textHeight - mTextPaint.descent(), mTextPaint);
	}

	private static void drawIcon(Canvas canvas, Drawable d, int left, int top, int size, int alpha) {
		if (d != null && size > 0) {
			d.setBounds(left, top, left + size, top + size);
			d.setAlpha(alpha);
			d.draw(canvas);
		}
	}
}
