package com.valtevex.serving.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of mutually exclusive segments: the RadioButtons placed in it in the layout. Picking one
 * reports this control's identifier (its tag) and the segment's value (the button's tag, or else
 * its text).
 */
public class AndroidSegmentedControlView extends RadioGroup {

	public interface OnSelectionChangedListener {
		void newSelection(String identifier, String value);
	}

	private OnSelectionChangedListener mListener;

	public AndroidSegmentedControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is -1 when the check is cleared; findViewById then returns null and
				// nothing is reported.
				RadioButton button = (RadioButton) findViewById(checkedId);
				if (mListener != null && button != null) {
					Object value = button.getTag() != null ? button.getTag() : button.getText();
					// String.valueOf turns a missing control tag into the text "null" instead of
					// throwing.
					mListener.newSelection(String.valueOf(getTag()), String.valueOf(value));
				}
			}
		});
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		mListener = listener;
	}
}
