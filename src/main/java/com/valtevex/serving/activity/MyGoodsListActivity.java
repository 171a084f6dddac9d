/*
 * Shows the goods held in the ShopCarDataCache singleton as a read-only list, each row with title,
 * price per unit, quantity and picture. initView reads the cache once, when the activity is
 * created, so later changes to the cache do not appear on this screen while it stays open. When
 * the cache list is empty, a placeholder view is shown in place of the list.
 */
package com.valtevex.serving.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.CommonAdapter;
import com.valtevex.serving.adapter.ViewHolder;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.GoodsItem;
import com.valtevex.serving.ui.XListView;
import com.valtevex.serving.utils.Utils;

public class MyGoodsListActivity extends BaseFragmentActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private View vNothing;
	private CommonAdapter<GoodsItem> goodsItemAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygoods);
		initTopBar();
		initView();
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		if (mCommonTopBar != null) {
			mCommonTopBar.mMidTextView.setText(R.string.my_goods_list);
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		vNothing = findViewById(R.id.id_view_nothing);
		// Binds one GoodsItem per row; a null item leaves the recycled row as it was. A price of
		// 12 with unit kg reads "12 /kg", and a buy count of 2 reads "×2".
		goodsItemAdapter = new CommonAdapter<GoodsItem>(this, R.layout.item_mygoods_layout) {
			@Override
			public void convert(ViewHolder helper, GoodsItem item, final int position) {
				if (item != null) {
					helper.setText(R.id.id_goods_title, item.getTitle() + "");
					helper.setText(R.id.id_goods_price, item.getPrice() + " /"+item.getUnit());
					helper.setText(R.id.id_goods_num, "×"+item.getBuyNum());
					ImageLoader.getInstance().displayImage(item.getPicture() + "", (ImageView) helper.getView(R.id.id_item_img), Utils.getDisplayImageOption());
				}
			}
		};
		mListView = (XListView) findViewById(R.id.main_listview);
		// Pull-to-load and pull-to-refresh are both off, which is why onRefresh and onLoadMore do
		// nothing.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mListView.setAdapter(goodsItemAdapter);
		// Exactly one of the list and the placeholder ends up visible, and addData is only reached
		// when the cache list has at least one item.
		if (ShopCarDataCache.getInstance().getGoodslist().size() == 0) {
			mListView.setVisibility(View.GONE);
			vNothing.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			vNothing.setVisibility(View.GONE);
			goodsItemAdapter.addData(ShopCarDataCache.getInstance().getGoodslist(), false, false);
		}

	}

	@Override
	public void onRefresh(View fromView, boolean isUpdateTime) {
	}

	@Override
	public void onLoadMore(View fromView) {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
