/*
 * Builds and shows a bottom sheet fragment. Builder.show stores the titles, cancel label and
 * outside-touch flag as fragment arguments, hands the listener straight to the new fragment and
 * commits it to the back stack. onCreateView then builds the panel and backdrop in code, adds them
 * to the activity's decor view rather than returning them, and animates them in. A button click
 * reports its index and pops the back stack; onDestroyView, reached by any pop including Back,
 * animates out, removes the views and calls onDismiss with whether the sheet was cancelled.
 */
package com.valtevex.serving.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valtevex.serving.R;

/**
 * iOS-style sheet that slides up from the bottom over a dimmed screen: a column of buttons and,
 * apart from them, a cancel button. It is a fragment on the back stack, so Back cancels it too.
 * Its look comes from the ActionSheet attributes of the activity theme (callers set the style
 * ActionSheetStyleiOS7 first); the first button is drawn with the "top" text colour and size, for
 * sheets that use it as a title.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/**
	 * Keys under which the Builder stores its settings in the fragment's arguments bundle.
	 */
	private static final String ARG_CANCEL = "cancel", ARG_TITLES = "titles", ARG_OUTSIDE = "outside";
	/**
	 * Tag of the cancel button; the other buttons are tagged with their 0-based index, so -1
	 * cannot collide with them.
	 */
	private static final int CANCEL = -1;
	/**
	 * Not part of the arguments bundle, so only the instance created by show carries it.
	 */
	private ActionSheetListener mListener;
	private ViewGroup mDecor;
	private View mView, mBackground;
	private LinearLayout mPanel;
	/**
	 * mDismissed keeps the back stack from being popped twice. mCancel stays true unless a
	 * non-cancel button is clicked, so Back, an outside touch and the cancel button all report a
	 * cancel.
	 */
	private boolean mDismissed, mCancel = true;

	/**
	 * The context argument is not used; only the fragment manager is needed.
	 */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	public static class Builder {
		private final FragmentManager mFragmentManager;
		private final Bundle mArgs = new Bundle();
		private ActionSheetListener mListener;

		private Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mArgs.putString(ARG_CANCEL, title);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mArgs.putStringArray(ARG_TITLES, titles);
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mArgs.putBoolean(ARG_OUTSIDE, cancelable);
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet();
			sheet.setArguments(mArgs);
			sheet.mListener = mListener;
			// commitAllowingStateLoss lets show run after the activity saved its state.
			// addToBackStack makes Back pop the sheet, which destroys its view and triggers
			// onDismiss.
			mFragmentManager.beginTransaction().add(sheet, "actionSheet").addToBackStack(null).commitAllowingStateLoss();
			return sheet;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		// The defaults below are dp converted to pixels: at density 2 the text size defaults to 32
		// px and the padding to 20 px.
		float dp = getResources().getDisplayMetrics().density;
		TypedArray a = context.getTheme().obtainStyledAttributes(R.styleable.ActionSheet);
		float textSize = a.getDimension(R.styleable.ActionSheet_actionSheetTextSize, 16 * dp);
		int spacing = a.getDimensionPixelSize(R.styleable.ActionSheet_otherButtonSpacing, 0);
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, (int) (10 * dp));

		mPanel = new LinearLayout(context);
		mPanel.setOrientation(LinearLayout.VERTICAL);
		mPanel.setPadding(padding, padding, padding, padding);
		mPanel.setBackground(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		String[] titles = args.getStringArray(ARG_TITLES);
		// A missing title array gives zero buttons, leaving only the cancel button.
		int count = titles == null ? 0 : titles.length;
		for (int i = 0; i < count; i++) {
			// The background is picked by position so the group looks joined: with three titles,
			// indices 0, 1 and 2 get the top, middle and bottom backgrounds, and a single title
			// gets the single background.
			int bg = count == 1 ? R.styleable.ActionSheet_otherButtonSingleBackground
					: i == 0 ? R.styleable.ActionSheet_otherButtonTopBackground
					: i == count - 1 ? R.styleable.ActionSheet_otherButtonBottomBackground
					: R.styleable.ActionSheet_otherButtonMiddleBackground;
			// Only the buttons after the first get the spacing as a top margin.
			Button button = addButton(a, titles[i], i, bg, i == 0 ? 0 : spacing);
			button.setTextColor(a.getColor(R.styleable.ActionSheet_otherButtonTextColor, 0xFF007AFF));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			if (i == 0) {
				// The top colour defaults to the colour just set, so without the top attributes
				// the first button looks like the others.
				button.setTextColor(a.getColor(R.styleable.ActionSheet_otherButtonTopTextColor, button.getCurrentTextColor()));
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.ActionSheet_otherButtonTopTextSize, textSize));
			}
		}
		// The cancel button goes last in the same panel, separated by its own top margin, which is
		// 10 dp by default.
		Button cancel = addButton(a, args.getString(ARG_CANCEL), CANCEL, R.styleable.ActionSheet_cancelButtonBackground,
				a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, (int) (10 * dp)));
		cancel.setTextColor(a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, 0xFFFF3B30));
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Recycled only after every attribute and drawable has been read, including those read
		// inside addButton.
		a.recycle();

		FrameLayout root = new FrameLayout(context);
		mBackground = new View(context);
		mBackground.setBackgroundColor(0x88000000);
		mBackground.setOnClickListener(this);
		root.addView(mBackground);
		root.addView(mPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mView = root;
		// The sheet is attached to the window's decor view so it covers the whole window, instead
		// of being returned as the fragment's view.
		mDecor = (ViewGroup) getActivity().getWindow().getDecorView();
		mDecor.addView(mView);
		// These are the start states for the entrance: the backdrop is transparent and the panel
		// is pushed down by the screen height, and both are then animated to rest.
		mBackground.setAlpha(0);
		mBackground.animate().alpha(1);
		mPanel.setTranslationY(getResources().getDisplayMetrics().heightPixels);
		mPanel.animate().translationY(0);
		// Returns the plain Fragment default of a null view, so the fragment puts nothing in a
		// container.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private Button addButton(TypedArray a, String title, int index, int background, int marginTop) {
		Button button = new Button(getActivity());
		button.setText(title);
		// The tag carries the index that onClick reads back.
		button.setTag(index);
		button.setBackground(a.getDrawable(background));
		button.setAllCaps(false);
		button.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = marginTop;
		mPanel.addView(button, lp);
		return button;
	}

	@Override
	public void onClick(View v) {
		// A backdrop tap dismisses only when outside cancelling was enabled. It never counts as a
		// button click, so mCancel stays true.
		if (v == mBackground) {
			if (getArguments().getBoolean(ARG_OUTSIDE)) {
				dismiss();
			}
			return;
		}
		// For a non-cancel button the listener gets onOtherButtonClick before the pop, and mCancel
		// becomes false so that onDismiss later reports false.
		int index = (Integer) v.getTag();
		if (index != CANCEL) {
			mCancel = false;
			if (mListener != null) {
				mListener.onOtherButtonClick(this, index);
			}
		}
		dismiss();
	}

	private void dismiss() {
		// isAdded keeps popBackStack from running on a detached fragment, and mDismissed makes
		// repeated clicks pop only once.
		if (!mDismissed && isAdded()) {
			mDismissed = true;
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public void onDestroyView() {
		// Captured before the exit animation so that the end action removes this same root view.
		final View view = mView;
		mBackground.animate().alpha(0);
		// Slides the panel down by its own height; the root leaves the decor view only when that
		// animation ends.
		mPanel.animate().translationY(mPanel.getHeight()).withEndAction(new Runnable() {
			@Override
			public void run() {
				mDecor.removeView(view);
			}
		});
		// Called at once, not after the animation; mCancel tells whether a non-cancel button was
		// chosen.
		if (mListener != null) {
			mListener.onDismiss(this, mCancel);
		}
		super.onDestroyView();
	}
}
