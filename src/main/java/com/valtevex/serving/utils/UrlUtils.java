/*
 * Holds the server endpoint URLs as static strings, plus a payment request code and payment
 * channel identifiers. At class load, each endpoint is built by appending a path to a group
 * prefix, and each prefix extends HTTP_HEAD_BASE, which starts on the production API host.
 * chageApiUrl switches that base between the test and production hosts. It then rebuilds every
 * prefix and endpoint derived from the base, so these shared mutable fields reflect the last call.
 */
package com.valtevex.serving.utils;

import android.util.Log;

public class UrlUtils {
	
	public static final int REQUEST_CODE_PAYMENT = 1;
	
	/**
	 * The two APK version URLs read serving.server or the static host, and chageApiUrl does not
	 * rebuild them, so they keep their load-time value whichever API base is chosen.
	 */
	public static String DOWN_APK_URL = System.getProperty("serving.server", "https://static.store-backend.example") + "/download/android/app_apk_ver.xml";
	public static String DOWN_APK_URL_TEST = System.getProperty("serving.server", "https://static.store-backend.example") + "/download/android/app_test_apk_ver.xml";
	
	public static final String CHANNEL_WECHAT = "wx";
	public static final String CHANNEL_ALIPAY = "alipay";
	public static final String CHANNEL_BFB = "bfb";
	public static final String CHANNEL_UPACP = "upacp";
	public static final String CHANNEL_JDPAY_WAP = "jdpay_wap";
	
	// The system property serving.server (a base URL, e.g. a local stand-in's) replaces these hosts; read at class load.
	public static final String HTTP_API_HEADER_TEST = System.getProperty("serving.server", "https://test-api.store-backend.example");
	public static final String HTTP_API_HEADER = System.getProperty("serving.server", "https://api.store-backend.example");
	public static final String HTTP_STATIC_HEADER = System.getProperty("serving.server", "https://static.store-backend.example");
	/**
	 * Static fields initialize in textual order, so HTTP_HEAD_BASE must stay above the prefixes
	 * that read it; moved below them, they would be built from null, giving for example
	 * "null/ms/product".
	 */
	public static String HTTP_HEAD_BASE = HTTP_API_HEADER;
	/** * 商品请求地址前缀 */
	private static String GOODS_REQUEST_URL_HEADER = HTTP_HEAD_BASE + "/ms/product";
	public static String GOODS_TYPE_LIST = GOODS_REQUEST_URL_HEADER +"/list";
	public static String GOODS_TYPE = GOODS_REQUEST_URL_HEADER + "/categories";
	public static String GOODS_SEARCH = GOODS_REQUEST_URL_HEADER + "/search";
	public static String GOODS_HOT = GOODS_REQUEST_URL_HEADER + "/hotkeys";
	/** * 用户信息请求地址前缀 */
	private static String ACCOUNT_REQUEST_URL_HEADER = HTTP_HEAD_BASE + "/uc";
	/** * 获得短信验证码 */
	public static String SMS_GET = ACCOUNT_REQUEST_URL_HEADER + "/sms/send";
	/** * 注册请求 */
	public static String SMS_REGISTER = ACCOUNT_REQUEST_URL_HEADER + "/passport/register";
	/** * 登录请求 */
	public static String SMS_LOGIN = ACCOUNT_REQUEST_URL_HEADER + "/passport/login";
	public static String GET_PWD = ACCOUNT_REQUEST_URL_HEADER + "/passport/pwdreset";
	
	
	/** * 收货地址请求链接 */
	private static String ADDR_REQUEST_URL_HEADER = HTTP_HEAD_BASE + "/uc/address";
	public static String ADDR_MY_LIST = ADDR_REQUEST_URL_HEADER + "/list";
	public static String ADDR_ADD = ADDR_REQUEST_URL_HEADER + "/add";
	public static String ADDR_DEFAULT = ADDR_REQUEST_URL_HEADER + "/setdefault";
	public static String ADDR_DEL = ADDR_REQUEST_URL_HEADER + "/del";
	public static String ADDR_UPDATE = ADDR_REQUEST_URL_HEADER + "/update";
	public static String ADDR_AREA = ADDR_REQUEST_URL_HEADER + "/area";
	
	/** * 订单请求链接 */
	private static String ORDER_REQUEST_URL_HEADER = HTTP_HEAD_BASE + "/ms/order";
	public static String ORDER_TO_SHOPPINGCAR = ORDER_REQUEST_URL_HEADER + "/create";
	public static String ORDER_SUBMIT = ORDER_REQUEST_URL_HEADER + "/pay";
	public static String ORDER_DETAIL = ORDER_REQUEST_URL_HEADER + "/detail";
	public static String ORDER_LIST = ORDER_REQUEST_URL_HEADER + "/my";
	public static String ORDER_REPAY = ORDER_REQUEST_URL_HEADER + "/re_pay";
	public static String ORDER_CANCEL = ORDER_REQUEST_URL_HEADER + "/cancel";
	public static String ORDER_RETREAT = ORDER_REQUEST_URL_HEADER + "/retreat";
	
	/** * 优惠券请求链接 */
	public static String COUPONS_LIST = HTTP_HEAD_BASE + "/uc/coupon/list";
	/**
	 * Built straight from the base rather than from the order prefix, though the resulting path
	 * still falls under /ms/order.
	 */
	public static String COUPONS_SELECT = HTTP_HEAD_BASE + "/ms/order/select_coupon";
	
	public static String MIN_LIMITI_PRICE_CONFIG = HTTP_HEAD_BASE + "/ms/order_consume_min.txt";
	public static String FLOAT_CONFIG = HTTP_HEAD_BASE + "/ms/config/1010";
	public static String ACT_MY_CONFIG = HTTP_HEAD_BASE + "/ms/config/1011";

    public static void chageApiUrl(boolean isTest){
        if (isTest) {
            HTTP_HEAD_BASE = HTTP_API_HEADER_TEST;
        } else {
            HTTP_HEAD_BASE = HTTP_API_HEADER;
        }

        // 商品请求地址前缀
        GOODS_REQUEST_URL_HEADER = HTTP_HEAD_BASE + "/ms/product";
        GOODS_TYPE_LIST = GOODS_REQUEST_URL_HEADER +"/list";
        GOODS_TYPE = GOODS_REQUEST_URL_HEADER + "/categories";
        GOODS_SEARCH = GOODS_REQUEST_URL_HEADER + "/search";
        GOODS_HOT = GOODS_REQUEST_URL_HEADER + "/hotkeys";

        // 用户信息请求地址前缀
        ACCOUNT_REQUEST_URL_HEADER = HTTP_HEAD_BASE + "/uc";
        SMS_GET = ACCOUNT_REQUEST_URL_HEADER + "/sms/send";
        SMS_REGISTER = ACCOUNT_REQUEST_URL_HEADER + "/passport/register";
        SMS_LOGIN = ACCOUNT_REQUEST_URL_HEADER + "/passport/login";
        GET_PWD = ACCOUNT_REQUEST_URL_HEADER + "/passport/pwdreset";


        /**
         * 收货地址请求链接
         */
        ADDR_REQUEST_URL_HEADER = HTTP_HEAD_BASE + "/uc/address";
        ADDR_MY_LIST = ADDR_REQUEST_URL_HEADER + "/list";
        ADDR_ADD = ADDR_REQUEST_URL_HEADER + "/add";
        ADDR_DEFAULT = ADDR_REQUEST_URL_HEADER + "/setdefault";
        ADDR_DEL = ADDR_REQUEST_URL_HEADER + "/del";
        ADDR_UPDATE = ADDR_REQUEST_URL_HEADER + "/update";
        ADDR_AREA = ADDR_REQUEST_URL_HEADER + "/area";
        /**
         * 订单请求链接
         */
        ORDER_REQUEST_URL_HEADER = HTTP_HEAD_BASE + "/ms/order";
        ORDER_TO_SHOPPINGCAR = ORDER_REQUEST_URL_HEADER + "/create";
        ORDER_SUBMIT = ORDER_REQUEST_URL_HEADER + "/pay";
        ORDER_DETAIL = ORDER_REQUEST_URL_HEADER + "/detail";
        ORDER_LIST = ORDER_REQUEST_URL_HEADER + "/my";
        ORDER_REPAY = ORDER_REQUEST_URL_HEADER + "/re_pay";
        ORDER_CANCEL = ORDER_REQUEST_URL_HEADER + "/cancel";
        ORDER_RETREAT = ORDER_REQUEST_URL_HEADER + "/retreat";
        /**
         * 优惠券请求链接
         */
        COUPONS_LIST = HTTP_HEAD_BASE + "/uc/coupon/list";
        COUPONS_SELECT = HTTP_HEAD_BASE + "/ms/order/select_coupon";

        MIN_LIMITI_PRICE_CONFIG = HTTP_HEAD_BASE + "/ms/order_consume_min.txt";
        FLOAT_CONFIG = HTTP_HEAD_BASE + "/ms/config/1010";
        ACT_MY_CONFIG = HTTP_HEAD_BASE + "/ms/config/1011";

        // Logs the chosen base at debug level so the active host can be checked after a switch.
        Log.d("UrlUtils", "HTTP_HEAD_BASE:" + HTTP_HEAD_BASE);
    }
}
