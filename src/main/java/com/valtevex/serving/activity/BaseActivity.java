package com.valtevex.serving.activity;

import android.app.Activity;

/**
 * Base of the screens that have neither the common top bar nor fragments (the splash screen).
 */
public class BaseActivity extends Activity {
}
