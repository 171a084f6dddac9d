/*
 * Custom top bar that inflates a layout with a left text button, a right text button and a
 * segmented control. It relays their clicks and segment changes to one
 * CommonTopBarWithSegmentClick callback. Every constructor ends in initView, which builds the
 * children. The callback may be set at any time afterwards, because each listener reads it when
 * the event fires and ignores the event while it is null. showRightText and addRightMargin adjust
 * the right button after construction.
 */
package com.valtevex.serving.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtevex.serving.R;
import com.valtevex.serving.interfaces.CommonTopBarWithSegmentClick;
import com.valtevex.serving.utils.DensityUtils;

/**
 * 带segment的自定义topBar
 * @ClassName: CommonTopBarWithSegment
 *
 */
public class CommonTopBarWithSegment extends FrameLayout {

    public TextView mRightTextView;
    public TextView mLeftTextView;
    public AndroidSegmentedControlView mSegment;
    private Context mContext;

    private CommonTopBarWithSegmentClick commonTopBarWithSegmentClick;

    public CommonTopBarWithSegment(Context context) {
        this(context, null);
    }

    /**
     * The two shorter constructors chain here, so initView runs once per instance whichever
     * constructor is used.
     */
    public CommonTopBarWithSegment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    public CommonTopBarWithSegment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("InflateParams")
    private void initView() {

        // The context is cast to Activity to reach its inflater, so the bar must be created with
        // an Activity context; any other context throws ClassCastException here. Inflating with a
        // null root drops the layout root's own layout attributes, and addView below gives it this
        // FrameLayout's defaults instead.
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.top_bar_common_with_segment_layout, null);
        mLeftTextView = (TextView) view.findViewById(R.id.id_top_bar_with_segment_text_left);
        mLeftTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commonTopBarWithSegmentClick != null) {
                    commonTopBarWithSegmentClick.onClickLeft();
                }
            }
        });
        mRightTextView = (TextView) view.findViewById(R.id.id_top_bar_with_segment_text_right);
        mRightTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commonTopBarWithSegmentClick != null) {
                    commonTopBarWithSegmentClick.onClickRight();
                }
            }
        });
        mSegment = (AndroidSegmentedControlView) view.findViewById(R.id.id_top_bar_segment);
        mSegment.setOnSelectionChangedListener(new AndroidSegmentedControlView.OnSelectionChangedListener() {

            @Override
            public void newSelection(String identifier, String value) {
                if (commonTopBarWithSegmentClick != null) {
                    // identifier and value come from the segmented control's new selection and are
                    // passed on unchanged.
                    commonTopBarWithSegmentClick.onSegmentChanged(identifier, value);
                }
            }
        });
        this.addView(view);

    }

    public void showRightText(boolean isShow) {
        if (mRightTextView != null) {
            // GONE rather than INVISIBLE, so the hidden button also gives up its space in the bar.
            mRightTextView.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public CommonTopBarWithSegmentClick getCommonTopBarWithSegmentClick() {
        return commonTopBarWithSegmentClick;
    }

    public void setCommonTopBarWithSegmentClick(CommonTopBarWithSegmentClick commonTopBarWithSegmentClick) {
        this.commonTopBarWithSegmentClick = commonTopBarWithSegmentClick;
    }

    /**
     * padding is in dp and converted to pixels before use. When isAdd is false, the margin is
     * reset to 0 and padding is ignored.
     */
    public void addRightMargin(boolean isAdd, int padding) {
        if (mRightTextView != null) {
            // The cast assumes the right button's parent in the inflated layout is a
            // RelativeLayout. The params are changed in place and set back so the view lays out
            // again.
            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) mRightTextView.getLayoutParams();
            if (isAdd) {
                mLayoutParams.rightMargin = DensityUtils.dp2px(mContext, padding);
            } else {
                mLayoutParams.rightMargin = 0;
            }
            mRightTextView.setLayoutParams(mLayoutParams);
            mRightTextView.requestLayout();
        }
    }

}
