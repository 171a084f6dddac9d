// Stand-in for the payment SDK's screen (Ping++ PaymentActivity, started by this alias name): it
// charges nothing, keeps the charge it is handed and answers at once, unpaid ("cancel", RESULT_CANCELED with
// its error_msg, as the app reads a failed payment) unless a test has set sPayResult to "success".
package com.valtevex.serving.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {
	/** pay_result of every answer; tests may set "success". */
	public static String sPayResult = "cancel";
	/** The last charge JSON handed in. */
	public static String sCharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sCharge = getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		boolean ok = "success".equals(sPayResult);
		setResult(ok ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("pay_result", sPayResult)
				.putExtra("error_msg", ok ? "" : "not paid (payment stand-in)")
				.putExtra("extra_msg", ""));
		finish();
	}
}
