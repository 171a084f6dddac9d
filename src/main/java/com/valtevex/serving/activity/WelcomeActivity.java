/*
 * Shows a splash screen: onCreate loads stored user info, inflates the welcome layout and posts
 * start() on mhandler to run three seconds later. onResume fades the image in over one second.
 * start() opens the next screen and closes this one.
 */
package com.valtevex.serving.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valtevex.serving.R;
import com.valtevex.serving.user.LocalUserInfo;

public class WelcomeActivity extends BaseActivity {
	private static final int SHOW_START_IMG = 1;

	private Animation animation;
	ImageView mImageView;
	private String imgUrl;

	@SuppressLint("HandlerLeak") 
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_START_IMG: {
				if (mImageView != null && imgUrl != null) {
					dowloadImage();
				}
			}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		LocalUserInfo.loadUserInfo(
				this.getApplicationContext(), null);

		mImageView = (ImageView) findViewById(R.id.id_welcome_image);
		animation = new AlphaAnimation(0f, 1f);
		
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start();
			}
		}, 3000);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		animation.setDuration(1000);
		mImageView.startAnimation(animation);
	}

	private void dowloadImage() {

	}

	@Override
	protected void onDestroy() {
		if(mhandler != null) {
			// Passing null removes every pending callback and message, including the delayed start
			// runnable posted in onCreate, so leaving early does not open the next screen
			// afterwards.
			mhandler.removeCallbacksAndMessages(null);
		}
		if(mImageView != null) {
			mImageView.clearAnimation();
		}
		if(animation != null) {
			animation.cancel();
		}
		super.onDestroy();
	}
	
	private void start() {
		boolean hasLogin = true;
		if(hasLogin) {
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
		}else {
			startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
		}
		// finish removes the splash from the back stack, so pressing Back on the next screen does
		// not return here.
		finish();
	}

}
