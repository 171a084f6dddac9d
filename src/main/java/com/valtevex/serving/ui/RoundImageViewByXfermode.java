package com.valtevex.serving.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with rounded corners: the image is drawn into a layer that a round rectangle then masks
 * through a DST_IN Xfermode.
 */
public class RoundImageViewByXfermode extends ImageView {
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mRadius;

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// The corner radius is a fixed 8dp, e.g. 16px at density 2.
		mRadius = 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		// The layer is needed; without it DST_IN would also erase what lies under the view, not
		// only the image.
		int layer = canvas.saveLayer(mRect, null);
		super.onDraw(canvas);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mMaskPaint);
		canvas.restoreToCount(layer);
	}
}
