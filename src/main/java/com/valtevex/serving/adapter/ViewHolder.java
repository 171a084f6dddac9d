package com.valtevex.serving.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The views of one CommonAdapter row, looked up by id once and kept. The row view carries its
 * holder as tag, so a recycled row brings it back.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Passing parent with false applies the parent's layout params without attaching; the
		// ListView attaches the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get() finds this holder again when the row is recycled.
		mConvertView.setTag(this);
	}

	static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		// A non-null convertView must be a row made here. Its layoutId is not checked on reuse.
		return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		// Lookups are cached per id, so findViewById runs once for each view of a row.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public void setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
	}

	public void setBackgroundColor(int viewId, int color) {
		getView(viewId).setBackgroundColor(color);
	}

	/** drawableId is a drawable resource. */
	public void setBackground(int viewId, int drawableId) {
		getView(viewId).setBackgroundResource(drawableId);
	}
}
