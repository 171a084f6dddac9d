/*
 * An EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties the text when that icon is tapped. Focus changes, setText and onTextChanged each
 * recompute the isShowDrawable flag, and showDrawable turns that flag into the right compound
 * drawable. setText also gets the icon refreshed through the onTextChanged call that TextView
 * makes inside super.setText. onMeasure grows the height so the icon fits, and onTouchEvent either
 * clears the text itself or passes touches in the icon strip to a registered OnRightDrawableTouch
 * listener. Static helpers match strings against digit, ASCII-letter and Chinese patterns.
 */
package com.valtevex.serving.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valtevex.serving.R;

public class GPEditText extends EditText implements
        View.OnFocusChangeListener{
    /**
     * Icon drawn as the right compound drawable; init loads it, and onMeasure and onTouchEvent
     * read its intrinsic size.
     */
    private Drawable rightDrawable;
    /**
     * Kept for dp2px, so each constructor assigns it before calling init.
     */
    private Context context;
    //区域点击事件
    private OnRightDrawableTouch onRightDrawableTouchListener;
    /**
     * Whether the clear icon should currently be visible; it is true only after focus or text
     * events see a focused, non-empty field, and touch handling ignores the icon strip while it is
     * false.
     */
    boolean isShowDrawable = false;

    protected boolean isShowDrawableAllways = true;//一直有删除按钮显示
    protected int defaultPaddingRight;
    /**
     * Stored by setVerify.
     */
    Verify verify;

    public GPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GPEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public void setOnRightDrawableTouchListener(
            OnRightDrawableTouch onRightDrawableTouchListener) {
        this.onRightDrawableTouchListener = onRightDrawableTouchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height becomes at least icon height plus vertical padding; for example a measured 40px
        // with a 48px icon and 8px top and bottom padding gives 64px.
        final int measuredHeight = Math.max(getMeasuredHeight(), rightDrawable.getIntrinsicHeight() + getPaddingBottom() + getPaddingTop());
        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        // Without a listener, the text is cleared only on ACTION_UP, so a press that started
        // elsewhere but lifts inside the strip also clears it.
        if (onRightDrawableTouchListener == null && isShowDrawable && event.getAction() == MotionEvent.ACTION_UP) {
            // The strip is the icon width plus right padding at the right edge; with width 600,
            // icon 48 and padding 10, any x above 542 counts.
            if (x > getWidth() - rightDrawable.getIntrinsicWidth() - getPaddingRight()) {
                setText("");
            }
        } else if (onRightDrawableTouchListener != null && isShowDrawable
                && x > getWidth() - rightDrawable.getIntrinsicWidth() - getPaddingRight()) {
            onRightDrawableTouchListener.onRightDrawableTouch(event);
        }
        // Always falls through to the normal handling, so cursor placement and focus still happen
        // for touches on the icon.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    /**
     * Only stores the flag.
     */
    public void setRightDrawableVisible(boolean allwaysVinsible) {
        this.isShowDrawableAllways = allwaysVinsible;
    }

    /**
     * Replaces the icon without setting bounds; showDrawable applies intrinsic bounds when it next
     * sets the compound drawable.
     */
    public void setRightDrawable(Drawable drawable) {
        this.rightDrawable = drawable;
    }

    public void init() {
        // The view listens to its own focus changes.
        setOnFocusChangeListener(this);
        // dp2px needs the context field, which is why the constructors assign it before init.
        defaultPaddingRight = dp2px(5);
        rightDrawable = getResources().getDrawable(R.drawable.del_icon);
        // Bounds must be set so the drawable has a size before onMeasure reads it.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left,
                                                        Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Applies the flag; setCompoundDrawablesWithIntrinsicBounds sizes the icon from its intrinsic
     * width and height, and passing null removes it.
     */
    private void showDrawable() {
        if (isShowDrawable) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Sets the flag only; nothing changes on screen until the next focus or text change calls the
     * private showDrawable.
     */
    public void showDrawable(boolean b) {
        this.isShowDrawable = b;
    }

    private int dp2px(float dp) {
        // Converts density-independent pixels to pixels, truncating; 5dp at density 2.0 gives
        // 10px, at 1.5 gives 7px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            Editable editable = getText();
            if (editable != null && editable.length() > 0) {
                // On gaining focus with text, the cursor moves to the end of it before the icon is
                // shown.
                setSelection(editable.length());
                isShowDrawable = true;
                postInvalidate();
            } else {
                isShowDrawable = false;
                postInvalidate();
            }
        } else {
            isShowDrawable = false;
            // Losing focus removes the icon immediately, and showDrawable below repeats that with
            // the same false flag.
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            postInvalidate();
        }
        showDrawable();

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (text != null && text.length() > 0) {
            // The icon is flagged only for a focused field; setting non-empty text on an unfocused
            // field leaves the flag unchanged.
            if (isFocused()) isShowDrawable = true;
        } else {
            isShowDrawable = false;
        }
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Editable editable = getText();
        // Recomputed on every edit; typing the first character into a focused empty field shows
        // the icon, deleting the last one hides it.
        if (editable != null && editable.length() > 0 && isFocused()) {
            isShowDrawable = true;
            postInvalidate();
        } else {
            isShowDrawable = false;
            postInvalidate();
        }
        showDrawable();
    }

    /**
     * Callback for touches inside the icon strip; once set, it replaces the built-in clear-on-tap
     * behaviour.
     */
    public interface OnRightDrawableTouch {
        void onRightDrawableTouch(MotionEvent me);
    }

    public void setVerify(Verify verify) {
        this.verify = verify;
    }


    /**
     * Values that setVerify stores into the verify field.
     */
    public enum Verify {
        NUMBER, WORDS, CHINESE, ALL, NUMBER_WORDS
    }

    public static boolean checkNum(String s) {
        if (s == null)
            return false;
        else {
            // The star also matches the empty string, so an empty input returns true, while null
            // returns false.
            return s.matches("^[0-9]*$");
        }
    }

    public static boolean checkChinese(String s) {
        // Requires at least one character, each from the U+4E00 to U+9FA5 range of CJK ideographs;
        // a null argument throws.
        return s.matches("^[\u4E00-\u9FA5]+$");
    }

    public static boolean checkWords(String s) {
        // Requires at least one character, each an ASCII letter; a null argument throws.
        return s.matches("^[a-zA-Z]+$");
    }

}
