/*
 * Shows a drop-down popup menu, backed by a ListView, under an anchor view. initPopWindow must run
 * first because it creates the window and list and stores the anchor; showPopMenu then sets the
 * adapter and displays the window. Clicking an item forwards its type, position and object to the
 * registered listener and closes the popup.
 */
package com.valtevex.serving.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valtevex.serving.R;
import com.valtevex.serving.model.BaseViewItem;

public class TopMenuUtils {
	
	private final static String TAG = "TopMenuUtils";
	
	/**
	 * Receives the clicked item's type, its list position and the item itself.
	 */
	public interface OnMenuItemClickListener
	{
		public void OnMeunItemClick(int type, int position, Object item);
	}

	/**
	 * 菜单按钮点击事件处理方法
	 */
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * PopupWindow 主体
	 */
	private PopupWindow mPopWindow;
	/*
	 * PopupWindow 里面的 ListView
	 */
	private ListView popListView;
	
	private Context context;
	
	/**
	 * Adapter items must be BaseViewItem or the cast fails; a null item skips the listener, but
	 * the popup is still dismissed.
	 */
	private AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter lstdapter = parent.getAdapter();
			BaseViewItem item = (BaseViewItem) lstdapter.getItem(position);
			if (item != null && mOnMenuItemClickListener != null)
			{
				mOnMenuItemClickListener.OnMeunItemClick(item.getType(), position, item);
			}
			mPopWindow.dismiss();
		}
		
	};
	
	/**
	 * Stored by initPopWindow and used as the drop-down position by showPopMenu.
	 */
	private View anchor;
	
	public TopMenuUtils(Context context)
	{
		this.context = context;
	}


	public OnMenuItemClickListener getOnMenuItemClickListener() {
		return mOnMenuItemClickListener;
	}


	public void setOnMenuItemClickListener(
			OnMenuItemClickListener mOnMenuItemClickListener) {
		this.mOnMenuItemClickListener = mOnMenuItemClickListener;
	}
	
	
	/**
	 * On a null context or anchor it logs and returns, leaving any earlier window in place.
	 */
	@SuppressLint("InflateParams")
	public void initPopWindow(View anchor,int width,int height)
	{
		if (context == null || anchor == null)
		{
			Log.e(TAG, "initPopWindow-->param err");
			return;
		}
		this.anchor = anchor;
		View view = LayoutInflater.from(context).inflate(R.layout.top_right_popmenu, null);
		mPopWindow = new PopupWindow(view, width, height);
		// Color 0 is fully transparent; a background drawable together with outside touch lets
		// taps outside close the window.
		ColorDrawable dw = new ColorDrawable(0); 
		mPopWindow.setBackgroundDrawable(dw); 
		/*
		 * 可获得焦点，点击外部可关闭
		 */
		mPopWindow.setFocusable(true);
		mPopWindow.setTouchable(true);
		mPopWindow.setOutsideTouchable(true);
		popListView = (ListView)view.findViewById(R.id.popList);
		// Single choice mode lets the list mark one selected row.
		popListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		popListView.setOnItemClickListener(listClickListener);
	}

	/**
	 * A null adapter logs and returns without showing anything.
	 */
	public void showPopMenu(BaseAdapter adapter)
	{
		if (adapter == null)
		{
			Log.e(TAG, "ShowPopMenu-->param err");
			return;
		}
		
		//进行适配器的设置
		popListView.setAdapter(adapter);
		
		// Places the popup directly below the anchor's bottom-left corner.
		mPopWindow.showAsDropDown(anchor);
	}
}
