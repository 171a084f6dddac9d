/*
 * Builds the account page. The login, register and exit controls and the user name switch with the
 * stored login state. Several rows open other screens, some of them sending a logged-out user to
 * login first. A promotion entry appears from a config fetched from the server. onCreateView runs
 * initView first, because updateViewStatus and the config handler both use the views it looks up.
 * The fragment registers with EventBus, so LoginEvent and LogoutEvent refresh the header, and
 * unregisters in onDestroy. The fetched config is kept in myConfig. The entry shows only while its
 * status is positive and the current time lies inside its window, and onResume checks this again.
 */
package com.valtevex.serving.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.event.LoginEvent;
import com.valtevex.serving.event.LogoutEvent;
import com.valtevex.serving.model.FloatConfig;
import com.valtevex.serving.model.WebIntentModel;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.FeedbackUtils;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.UrlUtils;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.Date;

@SuppressLint("InflateParams")
public class MyFragment extends BaseFragment {

	private View login;
    private View register;
    private View exit;
    private TextView tvUserName;
    private View noLoginLine;
    private TextView getcoupons;
    /**
     * Last config parsed from a JSON response; null until one arrives. It is read by updateActView
     * and by the promotion click.
     */
    private FloatConfig myConfig;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, null);
		mRoot = view;
		
		initView();
		// The header reflects the stored login state at once; later changes arrive as events.
		updateViewStatus(LocalUserInfo.isUserInfoValid());
		// A view built again for the same fragment (a pager's page) finds it registered already.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		getConfigData();
		return view;
	}
	
	protected void getConfigData() {

		RestClient.getInstance().get(UrlUtils.ACT_MY_CONFIG, null, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// A null or non-JSON body hides the entry and leaves myConfig as it was.
				if (responseString != null
						&& StringUtils.isJson(responseString)) {
					myConfig = JSON.parseObject(responseString, FloatConfig.class);
					long now = new Date().getTime();
					Log.d(TAG, "floatConfig:" + myConfig.toString() + ",time:" + now);
					// Begin and end times are in seconds and are multiplied by 1000 to compare
					// with the millisecond clock; 1000L keeps the product in long arithmetic.
					// Example: begin 1,000,000 and end 1,000,600 give a window of 1,000,000,000 to
					// 1,000,600,000 ms, inclusive at both ends.
					if (myConfig.getStatus() > 0
							&& now >= myConfig.getBegintime() * 1000L
							&& now <= myConfig.getEndtime() * 1000L) {
						if (getcoupons != null) {
							getcoupons.setText(myConfig.getTitle()) ;
							getcoupons.setVisibility(View.VISIBLE);
						}
					} else {
						if (getcoupons != null) {
							getcoupons.setVisibility(View.GONE);
						}
					}
				} else {
					if (getcoupons != null) {
						getcoupons.setVisibility(View.GONE);
					}
				}
			}
			
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checks the window again, so an entry whose window closed while the page was paused hides
		// on return.
		updateActView();
	}

	/**
	 * Repeats the window check on every resume using the last fetched config: the entry shows
	 * inside the window and hides once it has passed.
	 */
	protected void updateActView() {
		long now = new Date().getTime();
		if (myConfig != null && myConfig.getStatus() > 0
				&& now >= myConfig.getBegintime() * 1000L
				&& now <= myConfig.getEndtime() * 1000L) {
			if (getcoupons != null) {
				getcoupons.setText(myConfig.getTitle()) ;
				getcoupons.setVisibility(View.VISIBLE);
			}
		} else if (myConfig != null && getcoupons != null) {
			getcoupons.setVisibility(View.GONE);
		}
	}

	/**
	 * EventBus calls methods named onEvent for the matching event type; the handler ignores the
	 * event and rereads the stored login state.
	 */
	public void onEvent(LoginEvent ev) {
		updateViewStatus(LocalUserInfo.isUserInfoValid());
	}

	public void onEvent(LogoutEvent ev) {
		updateViewStatus(LocalUserInfo.isUserInfoValid());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.id_fragment_login) {
			StartActivityUtils.startLoginActivity(getActivity());

		} else if (v.getId() == R.id.id_fragment_register) {
			StartActivityUtils.startRegisterActivity(getActivity());

		} else if (v.getId() == R.id.id_fragment_exit) {
			// Clears the local login, then posts the event so every registered subscriber, this
			// fragment included, refreshes before the login screen opens.
			LocalUserInfo.logout(getActivity());
			EventBus.getDefault().post(new LogoutEvent());
			StartActivityUtils.startLoginActivity(getActivity());
			
		} else if (v.getId() == R.id.id_fragmentmine_iv_headicon) {
			// For a logged-in user, tapping the head icon does nothing.
			if (!LocalUserInfo.isUserInfoValid()) {
				StartActivityUtils.startLoginActivity(getActivity());
			}
			
		}  else if (v.getId() == R.id.id_fragmentmine_rl_order) {
			if (!LocalUserInfo.isUserInfoValid()) {
				StartActivityUtils.startLoginActivity(getActivity());
			} else {
				StartActivityUtils.startOrderListActivity(getActivity());
			}
			
		}  else if (v.getId() == R.id.id_fragmentmine_rl_coupons) {
			if (!LocalUserInfo.isUserInfoValid()) {
				StartActivityUtils.startLoginActivity(getActivity());
			} else {
				StartActivityUtils.startCouponsListActivity(getActivity());
			}
			
		}  else if (v.getId() == R.id.id_fragmentmine_rl_aboutme) {
			// Static pages open in the web screen, with this class's simple name passed as the
			// caller; the remaining model fields are empty strings and zeros.
			WebIntentModel intent = new WebIntentModel(
					getString(R.string.about_me),
					"http://static.freshmarket.example/html/about.html", "", "", "", 0L, 0, 0);
			StartActivityUtils.StartWebActivity(getActivity(), intent, this.getClass().getSimpleName(), 0);

		}  else if (v.getId() == R.id.id_fragmentmine_rl_rule) {
			WebIntentModel intent = new WebIntentModel(
					getString(R.string.rule),
					"http://static.freshmarket.example/html/intro.html", "", "", "", 0L, 0, 0);
			StartActivityUtils.StartWebActivity(getActivity(), intent, this.getClass().getSimpleName(), 0);
			
		}  else if (v.getId() == R.id.id_fragmentmine_rl_address_mgr) {
			if (!LocalUserInfo.isUserInfoValid()) {
				StartActivityUtils.startLoginActivity(getActivity());
			} else {
				StartActivityUtils.startAddrMgrActivity(getActivity(), 0, 0);
			}
		}  else if (v.getId() == R.id.id_fragmentmine_rl_feedback) {
			FeedbackUtils.getInstance(getActivity()).startFeedbackActivity(getActivity());
		}  else if (v.getId() == R.id.id_fragment_getcoupons) {
			// A click before any config has arrived does nothing.
			if (myConfig != null) {
				WebIntentModel intent = new WebIntentModel(
						myConfig.getTitle(),
						myConfig.getUrl(), "", "", "", 0L, 0, 0);
				StartActivityUtils.StartWebActivity(getActivity(), intent, this.getClass().getSimpleName(), 0);
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		login = mRoot.findViewById(R.id.id_fragment_login);
		login.setOnClickListener(this);
		register = mRoot.findViewById(R.id.id_fragment_register);
		register.setOnClickListener(this);
		exit = mRoot.findViewById(R.id.id_fragment_exit);
		exit.setOnClickListener(this);
		// The listener is attached even while the entry is hidden; it only receives clicks once
		// the config makes the entry visible.
		getcoupons = (TextView)mRoot.findViewById(R.id.id_fragment_getcoupons);
		getcoupons.setOnClickListener(this);
		noLoginLine = mRoot.findViewById(R.id.id_fragment_nologinline);
		tvUserName = (TextView) mRoot.findViewById(R.id.id_fragment_username);
		
		View myOrder = mRoot.findViewById(R.id.id_fragmentmine_rl_order);
		myOrder.setOnClickListener(this);
		View myCoupons = mRoot.findViewById(R.id.id_fragmentmine_rl_coupons);
		myCoupons.setOnClickListener(this);
		View vRule = mRoot.findViewById(R.id.id_fragmentmine_rl_rule);
		vRule.setOnClickListener(this);
		View vAboutMe = mRoot.findViewById(R.id.id_fragmentmine_rl_aboutme);
		vAboutMe.setOnClickListener(this);
		View myAddress = mRoot.findViewById(R.id.id_fragmentmine_rl_address_mgr);
		myAddress.setOnClickListener(this);
		View myfeedback = mRoot.findViewById(R.id.id_fragmentmine_rl_feedback);
		myfeedback.setOnClickListener(this);
		View headImg = mRoot.findViewById(R.id.id_fragmentmine_iv_headicon);
		headImg.setOnClickListener(this);
	}

	/**
	 * Logged in shows the mobile number and exit and hides login, register and the no-login line;
	 * logged out reverses every one of these.
	 */
	private void updateViewStatus(boolean hasLogined) {
		if (hasLogined) {
            // The empty-string prefix turns the value into text, so setText treats it as
            // characters whatever type smobile has.
            tvUserName.setText(""	+ LocalUserInfo.smobile);
            tvUserName.setVisibility(View.VISIBLE);
            exit.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            register.setVisibility(View.GONE);
            noLoginLine.setVisibility(View.GONE);
        } else {
            tvUserName.setVisibility(View.GONE);
            exit.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            register.setVisibility(View.VISIBLE);
            noLoginLine.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreateView, so the bus holds no reference to a
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
	}

}
