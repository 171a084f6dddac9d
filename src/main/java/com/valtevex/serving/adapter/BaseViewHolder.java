/*
 * Holds the child views found for one row and fills them from a BaseViewItem's map. List_Object
 * and List_id are parallel lists filled together by the adapter, so entry i of one belongs with
 * entry i of the other. SetValue walks them and, by the view's exact class and the value's type,
 * sets text, a background resource, or an image loaded by Glide from a URL.
 */
package com.valtevex.serving.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valtevex.serving.R;
import com.valtevex.serving.model.BaseViewItem;
import com.valtevex.serving.ui.CircleImageView;
import com.valtevex.serving.ui.RoundImageViewByXfermode;

import java.util.ArrayList;

public class BaseViewHolder {
	private static final String TAG = "BaseViewHolder";
	ArrayList<Object> List_Object = new ArrayList<Object>();
	ArrayList<Integer> List_id = new ArrayList<Integer>();
	public BaseListViewAdapter parentView = null;
	public boolean isNeedShowGuide = false;

	public int nDefaultShowImageResid = 0;

	public boolean isNeedShowGuide() {
		return isNeedShowGuide;
	}

	public void setNeedShowGuide(boolean isNeedShowGuide) {
		this.isNeedShowGuide = isNeedShowGuide;
	}

	public boolean SetValue(BaseViewItem item, BaseListViewAdapter parent) {
		parentView = parent;
		int nIndex = 0;
		for (Object obj : List_Object) {
			try {
				if (obj != null) {
					int id = List_id.get(nIndex);
					Object oV = item.mMap.get(id);

					// Exact class comparison, so subclasses of TextView or ImageView do not match
					// these branches.
					if (obj.getClass().equals(TextView.class)) {
						((TextView) obj).setText(oV == null ? "" : oV.toString());
					} else if (obj.getClass().equals(ImageView.class)
							&& null != oV) {
						// An Integer value is treated as a drawable resource id and set as the
						// background, not the image source.
						if (oV.getClass().equals(Integer.class)) {
							((ImageView) obj).setBackgroundResource(((Integer) oV).intValue());
						} else if(oV.getClass().equals(String.class) && ((String) oV).trim().contains("http") && !((String)oV).trim().equals("")) {
							// The default icon is requested first, then the URL request targets
							// the same view and replaces it, falling back to the default icon on
							// error.
							Glide.with(parentView.mContext).load(R.drawable.default_icon).error(R.drawable.default_icon).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView)obj);
							Glide.with(parentView.mContext).load((String)oV).error(R.drawable.default_icon).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView)obj);
						}
					} else if(obj.getClass().equals(RoundImageViewByXfermode.class) || obj.getClass().equals(CircleImageView.class)) {
						if((String)oV != null && !((String)oV).trim().isEmpty() && ((String)oV).trim().contains("http")) {
							Glide.with(parentView.mContext).load(R.drawable.default_icon).error(R.drawable.default_icon).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView)obj);
							Glide.with(parentView.mContext).load((String)oV).error(R.drawable.default_icon).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView)obj);
						}
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			nIndex++;
		}
		return true;
	}

}
