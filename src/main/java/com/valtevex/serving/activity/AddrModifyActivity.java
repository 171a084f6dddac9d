/*
 * Lets the user enter a new receiver address or edit a cached one: the intent's flag (1 new, 2
 * modify) and addrid pick the title and prefill the form from AddrDateCache. Two wheel pickers
 * drive the area choice: the outer wheel lists the cached areas, and choosing one parses that
 * area's JSON city list into the inner wheel, whose choice sets cityId and the area label. The
 * call order in onCreate matters: initTopBar reads the extras that initView and initWheelData use,
 * and initView binds textViewArea before the wheels write to it. Saving checks every field and
 * cityId, sends a GET to the add or update URL, and on errcode 0 posts AddrUpdate and closes the
 * screen.
 */
package com.valtevex.serving.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.AreaTypeAdapter;
import com.valtevex.serving.event.AddrUpdate;
import com.valtevex.serving.logic.AddrDateCache;
import com.valtevex.serving.model.AddrItem;
import com.valtevex.serving.model.AreaItem;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.UrlUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class AddrModifyActivity extends BaseFragmentActivity {

	/**
	 * Progress toast built once by customToast; save shows it before the request and both response
	 * callbacks cancel it.
	 */
	protected Toast toast;
	/**
	 * 1 creates an address and 2 updates the one with addrid; any other value leaves the title
	 * unchanged and saves as a new address.
	 */
	int flag = 1;
	int addrid = 0;
	int areaId = 0;
	/**
	 * Id sent as "cityid". selectedArea resets it to 0 and only selectSubArea or the cached
	 * address sets it again, so save refuses while it is 0.
	 */
	int cityId = 0;
	private View addrSave;
	TextView textViewArea;
	AddrItem item;
    private WheelView mAreaWheelView;
    private WheelView mSubAreaWheelView;
    private String areaName;
    private List<AreaItem> subAreaItemlist;
    private static final int DEFAULT_SEL_AREA_INDEX = 0;
    /**
     * Inner-wheel position that selectedArea restores. getDefaultAreaIndex sets it to the cached
     * city's position, and nothing resets it, so later area changes also open the inner wheel
     * there.
     */
    int defaultCityIndex = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_more);
		initTopBar();
		initView();
		initWheelData();
		customToast();
	}

	@Override
	protected void initTopBar() {
		super.initTopBar();
		// The extras are read only when the layout has a top bar; otherwise flag stays 1 and
		// addrid 0, and the screen acts as a new-address form.
		if (mCommonTopBar != null) {
			if ((getIntent() != null)) {
				flag = getIntent().getIntExtra("flag", 1);
				addrid = getIntent().getIntExtra("addrid", 0);
			}
			if (flag == 1) {
				mCommonTopBar.mMidTextView.setText(R.string.addr_title_new);
			} else if (flag == 2) {
				mCommonTopBar.mMidTextView.setText(R.string.addr_title_modify);
			}
			// The right slot shows a phone icon instead of text; tapping it reaches onClickRight,
			// which the base class turns into the call sheet.
			mCommonTopBar.isShowRightText(true);
			mCommonTopBar.mRightTextView.setText("");
			mCommonTopBar.mRightTextView
					.setBackgroundResource(R.drawable.phone_call);
		}
	}

	@Override
	public void onClickRight() {
		super.onClickRight();
	}

	private void initWheelData(){
		View areaView = findViewById(R.id.user_area_container);
		areaView.setOnClickListener(this);
	    mAreaWheelView = (WheelView) findViewById(R.id.id_area_wheelview);
        mSubAreaWheelView = (WheelView) findViewById(R.id.id_subarea_wheelview);
        List<AreaItem> list = AddrDateCache.getInstance().getAreaItemlist();
        // With a missing or empty area cache neither wheel gets an adapter, and the area label
        // keeps whatever initView put there.
        if(list != null && list.size() > 0){
	        AreaTypeAdapter mAreaTypeAdapter = new AreaTypeAdapter(this);
	        mAreaTypeAdapter.setList(list);
	        mAreaWheelView.setVisibleItems(4);
	        mAreaWheelView.setViewAdapter(mAreaTypeAdapter);
	        
	        int defaultIndex = 0;
			// addrid 0 means a new address, so the first area is chosen. getDefaultAreaIndex also
			// sets defaultCityIndex, which selectedArea then applies to the inner wheel.
			if(addrid != 0){
				defaultIndex = getDefaultAreaIndex(addrid);
			}
			mAreaWheelView.setCurrentItem(defaultIndex);
	        selectedArea(defaultIndex);
	        
	        // While the wheel is being scrolled, onChanged fires for each item passing by; the
	        // flag skips those and onScrollingFinished applies only the final item, so the inner
	        // wheel is rebuilt once per scroll.
	        mAreaWheelView.addChangingListener(new OnWheelChangedListener() {
	            @Override
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	                if (!areaAscrolling) {
	                    selectedArea(newValue);
	                }
	            }
	        });

	        mAreaWheelView.addScrollingListener(new OnWheelScrollListener() {

	            @Override
	            public void onScrollingStarted(WheelView wheel) {
	                areaAscrolling = true;
	            }

	            @Override
	            public void onScrollingFinished(WheelView wheel) {
	                areaAscrolling = false;
	                selectedArea(mAreaWheelView.getCurrentItem());
	            }
	        });
			
        }
	}
	
	/**
	 * Returns 0 when the address, its area id or the area list is missing, or when no area
	 * matches. Example: for areas with ids 5, 8 and 9 and a cached address with areaid 8 it
	 * returns 1; if the address's cityid is the third entry in area 8's city list,
	 * defaultCityIndex becomes 2.
	 */
	private int getDefaultAreaIndex(int addrId){
        AddrItem areaItem = AddrDateCache.getInstance().getItemById(addrId);
		if(areaItem == null || areaItem.getAreaid() == 0)
			return 0;
        Log.d(TAG,"getDefaultAreaIndex:"+areaItem.toString());
        int areaId = areaItem.getAreaid();
		int defaultCityID = areaItem.getCityid();
        List<AreaItem> list = AddrDateCache.getInstance().getAreaItemlist();
        if(list == null || list.size() ==0){
        	return 0;
        }
        for(int i = 0;i < list.size();i++){
        	if(list.get(i).getId() == areaId){
        		List<AreaItem> subcitylist = new ArrayList<AreaItem>();
        		// Each area carries its cities as a JSON array string in getArea, parsed fresh on
        		// every lookup.
        		subcitylist = JSON.parseArray(list.get(i).getArea(), AreaItem.class);
        		if(subcitylist != null && subcitylist.size() > 0){
	        		for (int j = 0; j < subcitylist.size(); j++) {
						if(subcitylist.get(j).getId() == defaultCityID){
							defaultCityIndex = j;
							break;
						}
	        		}
        		}
                Log.d(TAG,"find,index:"+i+",defaultCityIndex:"+defaultCityIndex);
        		return i;
			}
        }
        
        return 0;
    }
    
    /**
     * True from scroll start to scroll finish on the outer wheel.
     */
    private boolean areaAscrolling = false;
    /**
     * 点击区域，并现实子区域
     * 
     * @param index
     */
    private void selectedArea(int index) {
    	
    	Log.d(TAG,"selectedArea:"+index);
        List<AreaItem> list = AddrDateCache.getInstance().getAreaItemlist();
        // Cleared first so that no early return leaves the previous area's city selected.
        cityId = 0;
        if(list == null || list.size() <=0 || index < 0 || index >=list.size()){
        	return;
        }
        AreaItem item = list.get(index);
        Log.d(TAG,"selectedArea:"+item.getName());
        areaName = item.getName();
        areaId = item.getId();
        // An area without a city list leaves cityId at 0, so save shows the area hint until an
        // area with cities is picked.
        if(item == null || item.getArea() == null || item.getArea().isEmpty()){
        	subAreaItemlist = null;// the sub wheel's old cities belong to another area
        	return;
        }
	        if(subAreaItemlist == null){
	        	subAreaItemlist = new ArrayList<AreaItem>();
	        }
	        subAreaItemlist.clear();
	        subAreaItemlist = JSON
	                .parseArray(item.getArea(), AreaItem.class);
	        AreaTypeAdapter mSubAreaTypeAdapter = new AreaTypeAdapter(
	                this);
	        mSubAreaTypeAdapter.setList(subAreaItemlist);
	        mSubAreaWheelView.setVisibleItems(4);
	        mSubAreaWheelView.setViewAdapter(mSubAreaTypeAdapter);
	        // Applies the remembered position and calls selectSubArea right away, so cityId and
	        // the label follow the new area without the inner wheel being touched.
	        mSubAreaWheelView.setCurrentItem(defaultCityIndex);
	        selectSubArea(defaultCityIndex);
	        mSubAreaWheelView.addChangingListener(new OnWheelChangedListener() {
	            @Override
	            public void onChanged(WheelView wheel, int oldValue, int newValue) {
	                if (!subAreascrolling) {
	                	selectSubArea(newValue);
	                }
	            }
	        });
	        mSubAreaWheelView.addScrollingListener(new OnWheelScrollListener() {
	            @Override
	            public void onScrollingStarted(WheelView wheel) {
	            	subAreascrolling = true;
	            }

	            @Override
	            public void onScrollingFinished(WheelView wheel) {
	            	subAreascrolling = false;
	            	selectSubArea(mSubAreaWheelView.getCurrentItem());
	            }
	        });
    }
    /**
     * True while the inner wheel scrolls; it plays the same role as areaAscrolling.
     */
    private boolean subAreascrolling = false;

    /**
     * 选择子区域
     * 
     * @param index
     */
    private void selectSubArea(int index) {
        if(subAreaItemlist == null || subAreaItemlist.size() <= 0 || index < 0 || index >=subAreaItemlist.size()){
        	return;
        }
        // The label joins area and city with a space, e.g. area "North" and city "Harbor" give
        // "North Harbor".
        cityId = subAreaItemlist.get(index).getId();
        String subareaName = this.areaName + " " + subAreaItemlist.get(index).getName();
        textViewArea.setText(subareaName);
    }

	@Override
	protected void initView() {
		super.initView();
		addrSave = findViewById(R.id.txt_add_save_addr);
		addrSave.setOnClickListener(this);
		EditText detail = (EditText)findViewById(R.id.et_detail_addr);
		EditText phone = (EditText)findViewById(R.id.et_phone);
		EditText user = (EditText)findViewById(R.id.et_username);
		textViewArea = (TextView)findViewById(R.id.et_area);
		// Seeds cityId and the label from the cached address. initWheelData runs next and, when
		// the area cache is not empty, resets both through selectedArea.
		AddrItem item = AddrDateCache.getInstance().getItemById(addrid);
		if(item != null){
			cityId = item.getCityid();
			Log.d(TAG, "item:"+item.toString());
			detail.setText(item.getAddress());
			textViewArea.setText(item.getProvince() + " "+item.getArea() +" " + item.getCity());
			user.setText(item.getReceiver());
			phone.setText(item.getMobile());
		}
	}
	
	/**
	 * Checks run in order: receiver, mobile, area label with a nonzero cityId, then detail
	 * address; the first failure shows its hint and stops, and no request is sent.
	 */
	private void save(){
		EditText user = (EditText)findViewById(R.id.et_username);
		String receiver = user.getText().toString();
		if(receiver == null || receiver.isEmpty()){
			ToastUtils.ShowToast(R.string.addr_receiver_des);
			return;
		}
		EditText phone = (EditText)findViewById(R.id.et_phone);
		String mobile = phone.getText().toString();
		if(mobile == null || mobile.isEmpty()){
			ToastUtils.ShowToast(R.string.addr_phone_hint);
			return;
		}
		String area = textViewArea.getText().toString();
		// A filled label is not enough, since the prefilled text can be present while cityId is 0.
		if(area == null || area.isEmpty() || cityId ==0){
			ToastUtils.ShowToast(R.string.addr_area_hint);
			return;
		}
		EditText detail = (EditText)findViewById(R.id.et_detail_addr);
		String detailaddr = detail.getText().toString();
		if(detailaddr == null || detailaddr.isEmpty()){
			ToastUtils.ShowToast(R.string.addr_detailaddr_hint);
			return;
		}
		String url = UrlUtils.ADDR_ADD;
		item = new AddrItem();

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("mobile", mobile);
		map1.put("receiver", receiver);
		map1.put("address", detailaddr);
		map1.put("cityid", cityId+"");
		// Only flag 2 adds the id and switches to the update URL; any other flag adds a new
		// address.
		if(flag == 2){
			map1.put("id", addrid+"");
			url = UrlUtils.ADDR_UPDATE;
		}
		if (toast != null)
			toast.show();
		RestClient.getInstance().get(url, map1,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (toast != null)
							toast.cancel();

						ToastUtils.ShowToast(R.string.addr_title_add_req_err);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (toast != null)
							toast.cancel();
						// Success is judged by errcode, not by the HTTP status; a nonzero errcode
						// shows the server's message and keeps the screen open.
						BaseJsonMode basejson = JSON.parseObject(responseString, BaseJsonMode.class);
						Log.d(TAG, "成功:"+responseString);
						Log.d(TAG, "成功:"+basejson.getValue());
						if(basejson.getErrcode() == 0){
							ToastUtils.ShowToast(R.string.addr_title_add_req_ok);
							// Other EventBus subscribers get AddrUpdate before this screen
							// finishes, so they can reload the address list.
							EventBus.getDefault().post(new AddrUpdate());
							AddrModifyActivity.this.finish();
						}else{
							ToastUtils.ShowToast(basejson.getMessage());
						}
					}
				});
		
	}
	
	@Override
	public void onClick(View v){
		super.onClick(v);
		// The save button sends the form; tapping the area row only hides the soft keyboard,
		// because the wheels already handle the choice.
		if(v.getId() == R.id.txt_add_save_addr){
			save();
		}else if(v.getId() == R.id.user_area_container){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View focus = getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * Builds a centered, short-duration toast from the progress layout with the loading text set;
	 * its content is fixed for the life of the screen.
	 */
	protected void customToast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_progress,
				(ViewGroup) findViewById(R.id.llToast));
		TextView textView = (TextView) layout
				.findViewById(R.id.id_loading_tv_remind);
		textView.setText(R.string.addr_do_getllist);

		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);

	}
}
