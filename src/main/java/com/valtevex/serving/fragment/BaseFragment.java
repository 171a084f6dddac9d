package com.valtevex.serving.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the app's fragments. A subclass inflates its layout into mRoot in onCreateView, looks
 * its views up in initView(), and handles the clicks of the views it gives this as listener.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/** The subclass's name, for log lines. */
	protected String TAG = getClass().getSimpleName();
	protected View mRoot;
	/** The progress toast a subclass builds in customToast(). */
	protected Toast toast;

	/**
	 * These hooks do nothing here; subclasses override the ones they need.
	 */
	protected void initView() {
	}

	protected void customToast() {
	}

	/**
	 * This does nothing, so a subclass that sets itself as a listener must override it.
	 */
	@Override
	public void onClick(View v) {
	}
}
