/*
 * Both methods fetch the InputMethodManager from the given context on each call; opening focuses
 * the field first, closing goes by the field's window token.
 */
package com.valtevex.serving.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard for an EditText.
 */
public class KeyBoardUtils {

	public static void openKeybord(EditText mEditText, Context mContext) {
		// showSoftInput acts on the focused view, so focus is requested first.
		mEditText.requestFocus();
		imm(mContext).showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void closeKeybord(EditText mEditText, Context mContext) {
		imm(mContext).hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
