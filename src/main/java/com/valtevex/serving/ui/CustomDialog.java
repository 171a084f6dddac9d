/*
 * Builds a styled dialog from a title, a message and up to two labelled buttons. The Builder only
 * records values; create inflates the layout, fills in the texts and wires the positive button,
 * the negative button and the close view through one bind helper. bind hides a text button that
 * has no label; otherwise a click calls the given listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, or dismisses the dialog when no listener was given.
 */
package com.valtevex.serving.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtevex.serving.R;

/**
 * Two-button dialog (layout dialog_normal_layout) built with {@link Builder}. A button without
 * text is hidden; the close icon acts as the negative button. Listeners dismiss the dialog
 * themselves.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, because a window feature cannot be requested after
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			dialog.setContentView(layout);
			// the layout draws its own rounded background
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			bind(dialog, layout.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, layout.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// The close view gets null text: if it is a TextView this hides it; otherwise it stays
			// visible and calls the negative listener with BUTTON_NEGATIVE.
			bind(dialog, layout.findViewById(R.id.dialog_close), null, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void bind(final CustomDialog dialog, View v, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only text views take the label; any other view type keeps its look and just gets the
			// click handler.
			if (v instanceof TextView) {
				if (text == null) {
					v.setVisibility(View.GONE);
					return;
				}
				((TextView) v).setText(text);
			}
			// The negative button and the close view report the same which value, so the listener
			// cannot tell them apart.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
