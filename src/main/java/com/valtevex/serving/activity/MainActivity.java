/*
 * Runs the app's main screen: a ViewPager with three fragments (home, cart, "my") whose bottom
 * TabItems fade with the swipe, while the top bar's title and visibility follow the selected page.
 * On creation it registers with EventBus and the download receiver, fetches the user's address
 * list, the area list and the minimum-buy setting, and schedules a version check 3 seconds later.
 * EventBus onEvent methods refresh the cart badge, reload addresses after login, switch tabs and
 * show the update dialog. Download callbacks keep a single progress notification in slot 1 up to
 * date. The back key needs a second press within 2 seconds to exit, or asks first while downloads
 * are active.
 */
package com.valtevex.serving.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.valtevex.serving.R;
import com.valtevex.serving.adapter.MainViewPagerAdapter;
import com.valtevex.serving.download.DownloadEventReceiver;
import com.valtevex.serving.download.DownloadManager;
import com.valtevex.serving.event.AddrGetList;
import com.valtevex.serving.event.AppVersionEvent;
import com.valtevex.serving.event.AreaGetList;
import com.valtevex.serving.event.LoginEvent;
import com.valtevex.serving.event.LogoutEvent;
import com.valtevex.serving.event.MainTabSelEvent;
import com.valtevex.serving.event.ShopCarEvent;
import com.valtevex.serving.fragment.MainFragment;
import com.valtevex.serving.fragment.MyFragment;
import com.valtevex.serving.fragment.ShopCarFragment;
import com.valtevex.serving.interfaces.IHttpDownloadNotify;
import com.valtevex.serving.logic.AddrDateCache;
import com.valtevex.serving.logic.ShopCarDataCache;
import com.valtevex.serving.model.AddrItem;
import com.valtevex.serving.model.AreaItem;
import com.valtevex.serving.model.BaseJsonMode;
import com.valtevex.serving.model.ConfigItem;
import com.valtevex.serving.model.Constant;
import com.valtevex.serving.model.DownloadTask;
import com.valtevex.serving.model.FloatConfig;
import com.valtevex.serving.notification.DownloadNotificationBuilder;
import com.valtevex.serving.notification.YiYiNotificationManager;
import com.valtevex.serving.restclient.RestClient;
import com.valtevex.serving.statistical.StatisticalWrapper;
import com.valtevex.serving.ui.CustomDialog;
import com.valtevex.serving.ui.FloatView;
import com.valtevex.serving.ui.TabItem;
import com.valtevex.serving.update.ApkUpdate;
import com.valtevex.serving.user.LocalUserInfo;
import com.valtevex.serving.utils.FileUtils;
import com.valtevex.serving.utils.StringUtils;
import com.valtevex.serving.utils.ToastUtils;
import com.valtevex.serving.utils.UrlUtils;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity implements
        IHttpDownloadNotify {
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always exceed the 2000 ms window.
     */
    private long exitTime = 0;

    private TabItem tabItemHome;
    private TabItem tabItemShoppingCar;
    private TabItem tabItemMy;

    // Android-support-v4中的滑动组件
    private ViewPager mViewPager;
    // 装载Fragment的集合
    private List<Fragment> list;
    // Fragment
    private MainFragment mMainFragment;
    private ShopCarFragment mShoppingCarFragment;
    private MyFragment mMyFragment;
    /**
     * Kept in the same order as the fragment list (0 home, 1 cart, 2 my), because every caller
     * indexes it by page position; the two lists must stay aligned.
     */
    private List<TabItem> mTabItems = new ArrayList<TabItem>();
    // 购物车商品数量
    private TextView tvShoppingcarNum;
    /**
     * Set once the update dialog has been shown, so repeated AppVersionEvents during this
     * activity's life open it only once.
     */
    private boolean isUpdateShowed = false;
    private Handler mHandler;
    // 延时发起升级
    private Runnable versionRunnable;

    /**
     * Cached after the first successful fetch; while it stays null, each showFloatView call sends
     * the request again.
     */
    private FloatConfig floatConfig;

    /**
     * Sets alpha 0 on all three tabs, including the current one; every caller then sets the chosen
     * tab back to 1.
     */
    private void resetOtherTabs() {
        for (int i = 0; i < mTabItems.size(); i++) {
            mTabItems.get(i).setTabAlpha(0);
        }
    }

    /**
     * Reset to false when a download begins; HttpDownloadEventNotify cancels the notification only
     * while it is false.
     */
    private boolean mHasFinished = false;

    /**
     * Created on the first download start and then reused for later notifications.
     */
    private DownloadNotificationBuilder downloadNotifiBuilder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initTopBar();
        initView();

        // Lets the onEvent methods below receive cart, logout, version, tab-selection and login
        // events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        getMyListData();
        getAreaData();

        // Loads download data before registering the listener, so the counts used in the callbacks
        // come from loaded data.
        DownloadManager.getInstance().loadData();
        DownloadEventReceiver.getInstance().RegisiterHttpDownloadEventListener(
                this);

        // mHandler and versionRunnable are created in initView, so initView must run before this
        // point. The check then runs on the main looper 3000 ms later.
        if (mHandler != null) {
            // 延时3秒发起版本检测
            mHandler.postDelayed(versionRunnable, 3000);
        }

        StatisticalWrapper.initStatisticalConfig(this);
        getConfigData();
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        if (mCommonTopBar != null) {
            mCommonTopBar.mMidTextView.setText(R.string.tab_home);
            mCommonTopBar.isShowLeft(false);
            mCommonTopBar.isShowRightText(true);
            // The right text is emptied so that only the phone_call background image shows.
            mCommonTopBar.mRightTextView.setText("");
            mCommonTopBar.mRightTextView.setBackgroundResource(R.drawable.phone_call);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // 初始化Android-support-v4中的ViewPager
        mViewPager = (ViewPager) findViewById(R.id.id_main_viewpager);

        tabItemHome = (TabItem) findViewById(R.id.id_home_tab);
        // Uses the View alpha here, not setTabAlpha, so the home tab starts fully visible.
        tabItemHome.setAlpha(1.0f);
        tvShoppingcarNum = (TextView) findViewById(R.id.id_shoppingcar_num_tab_tip);
        tabItemShoppingCar = (TabItem) findViewById(R.id.id_shoppingcar_tab);
        tabItemMy = (TabItem) findViewById(R.id.id_my_tab);

        // Tab order here must match the fragment order added below.
        mTabItems.add(tabItemHome);
        mTabItems.add(tabItemShoppingCar);
        mTabItems.add(tabItemMy);

        // 初始化Fragment并装载集合
        list = new ArrayList<Fragment>();
        mMainFragment = new MainFragment();
        mMyFragment = new MyFragment();
        mShoppingCarFragment = new ShopCarFragment();

        list.add(mMainFragment);
        list.add(mShoppingCarFragment);
        list.add(mMyFragment);

        // With only three pages, a limit of 3 keeps every fragment alive while switching, so their
        // views are not rebuilt.
        mViewPager.setOffscreenPageLimit(3);

        // View监听器，用于监听左右滑动动作
        mViewPager.setAdapter(new MainViewPagerAdapter(
                getSupportFragmentManager(), list));
        // Drives the tab fading and the top-bar alpha during swipes (see MyOnPageChangeListener).
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

        View vHome = findViewById(R.id.id_main_page_home_layout);
        // The activity is the click listener for all three tab layouts; onClick dispatches on the
        // view id.
        vHome.setOnClickListener(this);

        View vshoppingCar = findViewById(R.id.id_main_page_shoppingcar_layout);
        vshoppingCar.setOnClickListener(this);

        View vMy = findViewById(R.id.id_main_page_my_layout);
        vMy.setOnClickListener(this);

        // 延时检查升级
        mHandler = new Handler(getMainLooper());
        versionRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "GetRemoteApkVerion");
                ApkUpdate.GetRemoteApkVerion(false);
            }
        };
    }

    /**
     * Recomputes the badge from ShopCarDataCache whenever the cart changes.
     */
    public void onEvent(ShopCarEvent ev) {
        updateShoppingCarNum();
    }

    /**
     * After logout the cart cache may change, so the badge is refreshed the same way.
     */
    public void onEvent(LogoutEvent ev) {
        updateShoppingCarNum();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // FloatView is a shared singleton, so it is hidden whenever this activity leaves the
        // foreground.
        FloatView.getInstance().hide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The float icon belongs only to the home page (index 0).
        if (mViewPager.getCurrentItem() == 0) {
            showFloatView();
        } else {
            FloatView.getInstance().hide();
        }
    }

    /**
     * 显示浮动图标
     */
    protected void showFloatView() {
        // On the first call, fetches the config asynchronously and returns; the callback runs the
        // time check itself. A failure or parse error leaves floatConfig null, so the next
        // onResume tries again.
        if (floatConfig == null) {
            RestClient.getInstance().get(UrlUtils.FLOAT_CONFIG, null,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            Log.d(TAG, "onSuccess:" + responseString);
                            try {
                                floatConfig = JSON.parseObject(responseString,
                                        FloatConfig.class);
                                checkFloatViewShowStatus();
                            } catch (Exception e) {
                            }
                        }
                    });
            return;
        }

        checkFloatViewShowStatus();
    }

    /**
     * 检查浮层的显示状态是否符合当前时间要求，如果符合则显示。
     */
    private void checkFloatViewShowStatus() {
        if (floatConfig != null) {
            long time = new Date().getTime();
            Log.d(TAG, "floatConfig:" + floatConfig.toString() + ",time:"
                    + time);
            // Begin and end times are in seconds and are scaled to milliseconds to compare with
            // the clock; the L suffix keeps the product in long arithmetic. For example, begintime
            // 100 becomes 100000 ms. A status of 0 or less, or a time outside the window, falls
            // through to hide().
            if (floatConfig.getStatus() > 0
                    && time >= floatConfig.getBegintime() * 1000L
                    && time <= floatConfig.getEndtime() * 1000L) {
                FloatView.getInstance().show(floatConfig.getUrl(),
                        floatConfig.getIcon());
                return;
            }
        }

        FloatView.getInstance().hide();
    }

    public void onEvent(AppVersionEvent ev) {
        // Shows the dialog only when a newer version exists, a hint is wanted, the dialog hasn't
        // been shown yet and the check didn't come from the settings screen.
        if (ApkUpdate.isHasNew() && ApkUpdate.isNeedHint() && !isUpdateShowed
                && !ApkUpdate.isReqFromSetting) {
            isUpdateShowed = true;
            // 已有新增,启动更新
            ApkUpdate.showUpdateAlertDialog(this, ApkUpdate.getsUpdateDes());
        }
    }

    private void getAreaData() {
        // Requests the area list with a fixed pid parameter. A JSON reply replaces AddrDateCache's
        // area list, and AreaGetList tells listeners to reload. Failures are ignored and leave the
        // cache unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.put("pid", "2");
        RestClient.getInstance().get(UrlUtils.ADDR_AREA, map,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers,
                                          String responseString) {
                        if (responseString != null
                                && StringUtils.isJson(responseString)) {
                            List<AreaItem> areaItemlist = new ArrayList<AreaItem>();
                            // The empty list created above is simply replaced by the parse result.
                            areaItemlist = JSON.parseArray(responseString,
                                    AreaItem.class);
                            AddrDateCache.getInstance().setAreaItemlist(
                                    areaItemlist);
                            EventBus.getDefault().post(new AreaGetList());
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                    }
                });
    }

    /**
     * 读取服务端配置的最小购买数量，取值在1到999之间时生效
     */
    private void getConfigData() {
        RestClient.getInstance().get(UrlUtils.MIN_LIMITI_PRICE_CONFIG, null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers,
                                          String responseString) {
                        // Non-JSON or null replies are skipped, so Constant.MIN_BUY_NUM keeps its
                        // current value.
                        if (responseString != null
                                && StringUtils.isJson(responseString)) {
                            ConfigItem basejson = JSON.parseObject(
                                    responseString, ConfigItem.class);
                            Log.d(TAG, "basejson.value:" + basejson.getValue());
                            // Accepts 1 to 999 only. A reply of 5 sets the shared minimum to 5,
                            // while 0 or 1000 leaves it unchanged. The value is static, so every
                            // screen reading it sees the change.
                            if (basejson.getValue() > 0
                                    && basejson.getValue() < 1000) {
                                Constant.MIN_BUY_NUM = basejson.getValue();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                    }
                });
    }

    private void updateShoppingCarNum() {
        if (tvShoppingcarNum != null) {
            int num = ShopCarDataCache.getInstance().gettotalNum();
            if (num > 0) {
                // The badge is capped for space: 120 shows "99+", 7 shows "7", and 0 or less hides
                // the badge.
                tvShoppingcarNum.setText(num > 99 ? "99+" : num + "");
                tvShoppingcarNum.setVisibility(View.VISIBLE);
            } else {
                tvShoppingcarNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each true flag applies its page's title, top-bar visibility and float state in order;
     * onPageSelected passes exactly one true. The "my" page hides the top bar but still sets its
     * title.
     */
    public void selectWhichPage(boolean IndexOne, boolean IndexTwo,
                                boolean IndexThree) {
        if (IndexOne) {
            mCommonTopBar.mMidTextView.setText(getString(R.string.tab_home));
            mCommonTopBar.setVisibility(View.VISIBLE);
            FloatView.getInstance().show();
        }
        if (IndexTwo) {
            mCommonTopBar.mMidTextView.setText(getString(R.string.tab_shopping_car));
            mCommonTopBar.setVisibility(View.VISIBLE);
            FloatView.getInstance().hide();
        }
        if (IndexThree) {
            mCommonTopBar.setVisibility(View.GONE);
            mCommonTopBar.mMidTextView
                    .setText(getString(R.string.tab_my));
            FloatView.getInstance().hide();
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mCommonTopBar != null) {
                // A positive offset means the user is between position and position + 1, so the
                // left tab fades out as the right fades in. Swiping from home to cart at 0.3 gives
                // home 0.7 and cart 0.3. An offset above 0 only occurs when a next page exists, so
                // position + 1 stays in range.
                if (positionOffset > 0) {
                    TabItem left = mTabItems.get(position);
                    TabItem right = mTabItems.get(position + 1);
                    left.setTabAlpha(1 - positionOffset);
                    right.setTabAlpha(positionOffset);

                    // Between cart and "my", the top bar fades with the swipe, because the "my"
                    // page shows no top bar.
                    if (position == 1) {
                        int CurIndex = mViewPager.getCurrentItem();
                        if (CurIndex == 2 || CurIndex == 1) {
                            mCommonTopBar.setAlpha(1 - positionOffset);
                        }
                    }
                }

                // Once settled, only the current tab is fully opaque. The top bar is restored to
                // full alpha unless the swipe rests on page 2.
                if (positionOffset == 0) {
                    resetOtherTabs();
                    mTabItems.get(mViewPager.getCurrentItem()).setTabAlpha(1);

                    if (position != 2) {
                        if (mCommonTopBar != null) {
                            mCommonTopBar.setAlpha(1);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Page 2 gets alpha 0, and selectWhichPage also hides the bar; pages 0 and 1 restore
            // full alpha.
            switch (position) {
                case 0:
                    if (mCommonTopBar != null) {
                        mCommonTopBar.setAlpha(1);
                    }

                    selectWhichPage(true, false, false);

                    break;
                case 1:
                    if (mCommonTopBar != null) {
                        mCommonTopBar.setAlpha(1);
                    }
                    selectWhichPage(false, true, false);
                    break;
                case 2:
                    if (mCommonTopBar != null) {
                        mCommonTopBar.setAlpha(0);
                    }

                    selectWhichPage(false, false, true);
                    break;
                default:
                    break;
            }
        }
    }

    public void onEvent(MainTabSelEvent ev) {
        if (null == ev) {
            return;
        }

        if (mViewPager == null) {
            return;
        }

        // Indexes outside 0..2 are ignored. The jump is immediate, with smooth scroll off.
        if (ev.getIndex() >= 0 && ev.getIndex() < mTabItems.size()) {
            resetOtherTabs();
            mTabItems.get(ev.getIndex()).setTabAlpha(1);
            mViewPager.setCurrentItem(ev.getIndex(), false);
        }
    }

    public void onEvent(LoginEvent ev) {
        getMyListData();
    }

    /**
     * Runs only with valid local user info. errcode 0 means the value field holds the address
     * list; any other code shows the server's message instead.
     */
    private void getMyListData() {
        if (LocalUserInfo.isUserInfoValid()) {// 请求地址列表
            RestClient.getInstance().get(UrlUtils.ADDR_MY_LIST, null,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int code, Header[] headers,
                                              String responseString) {
                            BaseJsonMode basejson = JSON.parseObject(
                                    responseString, BaseJsonMode.class);
                            Log.d(TAG, "onSuccess:" + responseString);
                            if (basejson == null) {// an empty reply leaves the cache as it is
                                return;
                            }
                            if (basejson.getErrcode() == 0) {
                                List<AddrItem> addrItemlist = new ArrayList<AddrItem>();
                                // The empty list created above is replaced by the parsed
                                // addresses; AddrGetList then tells listeners to reload from the
                                // cache.
                                addrItemlist = JSON.parseArray(basejson.getValue(),
                                        AddrItem.class);
                                AddrDateCache.getInstance().setAddrItemlist(addrItemlist);
                                EventBus.getDefault().post(new AddrGetList());
                            } else {
                                ToastUtils.ShowToast(basejson.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both unregistrations stop events and download callbacks from reaching this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        DownloadEventReceiver.getInstance()
                .UnRegisiterHttpDownloadEventListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab highlights its own TabItem and then jumps straight to the page, with smooth
        // scroll off.
        super.onClick(v);
        if (v.getId() == R.id.id_main_page_home_layout) {// 首页
            resetOtherTabs();
            mTabItems.get(0).setTabAlpha(1);
            mViewPager.setCurrentItem(0, false);
        } else if (v.getId() == R.id.id_main_page_shoppingcar_layout) {// 购物车
            resetOtherTabs();
            mTabItems.get(1).setTabAlpha(1);
            mViewPager.setCurrentItem(1, false);
        } else if (v.getId() == R.id.id_main_page_my_layout) {// 我的
            resetOtherTabs();
            mTabItems.get(2).setTabAlpha(1);
            mViewPager.setCurrentItem(2, false);
        }
    }

    @Override
    public boolean IsHttpDownloadInterested(int nTaskType) {
        // Returns true for only the three task types this activity reports on.
        return nTaskType == DownloadTask.ITEM_TYPE_YIYIAPK
                || nTaskType == DownloadTask.ITEM_TYPE_GAMEAPK
                || nTaskType == DownloadTask.ITEM_TYPE_VIDEO;
    }

    @Override
    public void httpDownloadTaskBegin(int nTaskType, long nTaskId) {
        // A new download clears the finished flag, so progress updates may cancel the notification
        // again once the count drops to 0.
        mHasFinished = false;

        DownloadTask item = DownloadManager.getInstance()
                .getOneDownloadingTaskItem(nTaskType, (int) nTaskId);
        String Title = null;
        if (item != null) {
            Title = item.getTitle()
                    + getResources().getText(R.string.notifycation_download_begin)
                    .toString();
        }
        // Falls back to the default begin text when the task is missing or its title is empty.
        if (Title == null || Title.isEmpty()) {
            Title = getResources().getText(
                    R.string.notifycation_download_begin_default).toString();
        }
        AddDownLoadingNofitycation(Title);
    }

    // 添加一个downloading 的notifycation
    public void AddDownLoadingNofitycation(String Title) {
        // 添加顶部推送栏提示
        String Ticker = Title;

        // The first notification always shows 1 task at 0% and 0 KB/s; HttpDownloadEventNotify
        // replaces it with real values.
        String contentTitle = getString(R.string.is_downloading1)
                + 1
                + getString(R.string.is_downloading2) + "("
                + 0
                + "%)";
        // fromHtml(...).toString() strips the font tag, so the notification shows plain text
        // without markup.
        String contentText = Html.fromHtml(
                getString(R.string.total_rate)
                        + ": <font color='#fd6800'>"
                        + 0 + "KB/s</font>")
                .toString();

        if (downloadNotifiBuilder == null) {
            downloadNotifiBuilder = new DownloadNotificationBuilder(this);
        }

        // Installs the download builder for slot 1 before delivering, so the delivery below uses
        // it.
        YiYiNotificationManager.setMyNotificationBuilder(downloadNotifiBuilder,
                1);
        YiYiNotificationManager.deliverNotification(this, contentTitle,
                contentText, Ticker,
                1,
                0);
    }

    @Override
    public void httpDownloadEnd(int nTaskType, long nTaskId) {
        DownloadTask item = DownloadManager.getInstance()
                .getOneDownloadingTaskItem(nTaskType, (int) nTaskId);
        // Only tasks that actually reached the finished status produce an end notification or an
        // install.
        if (item == null || item.getTaskStatus() != DownloadTask.ITEM_STATUS_FINISHED) {
            return;
        }

        String Title = null;
        if (item != null) {
            Title = item.getTitle()
                    + getResources().getText(R.string.notifycation_download_end)
                    .toString();
        }
        if (Title == null || Title.isEmpty()) {
            Title = getResources().getText(
                    R.string.notifycation_download_end_default).toString();
        }

        // The completion text goes into slot 1 only when no counted downloads remain, so it does
        // not replace a running progress display.
        if (DownloadManager.getInstance().getDownloadTaskNum(-1, 2) == 0) {
            YiYiNotificationManager.deliverNotification(this, Title, Title,
                    Title, 1,
                    0);
        }

        // For the app-package type, slot 1 is then cancelled, so no notification remains after
        // that download.
        if (nTaskType == DownloadTask.ITEM_TYPE_YIYIAPK) {
            if (YiYiNotificationManager
                    .isNotificationExist(1)) {
                YiYiNotificationManager
                        .cancel(1);
            }
        }

        // 这里尝试打开本地下载文件
        if (nTaskType == DownloadTask.ITEM_TYPE_YIYIAPK) // 下载的是安装包则进行安装
        {
            // Opens the finished file with the package-archive MIME type, which hands it to the
            // system installer.
            String LocalpPath = item.getLocalCacheFilePath(false);
            FileUtils.openFile(this, LocalpPath,
                    "application/vnd.android.package-archive");
        }

    }

    @Override
    public void HttpDownloadEventNotify(int nTaskType, int nSubType, Object obj) {
        Log.d(TAG, "HttpDownloadEventNotify:" + nTaskType);
        // The same count is used for the back-key prompt and the end notification.
        int Num = DownloadManager.getInstance().getDownloadTaskNum(-1, 2);

        // With nothing left, the progress notification is removed unless mHasFinished is set.
        if (Num == 0) {
            if (!mHasFinished) {
                if (YiYiNotificationManager
                        .isNotificationExist(1)) {
                    YiYiNotificationManager
                            .cancel(1);
                }
            }
        } else {
            DownloadTask item = DownloadManager.getInstance()
                    .getOneDownloadingTaskItem();
            if (item != null) {
                String contentText = Html.fromHtml(
                        getString(R.string.total_rate)
                                + ": <font color='#fd6800'>" + item.getRate()
                                + "KB/s</font>").toString();

                // For 2 tasks with the first at 45%, the title reads is_downloading1 + "2" +
                // is_downloading2 + "(45%)". The rate comes from that same first item.
                String contentTitle = getString(R.string.is_downloading1)
                        + Num + getString(R.string.is_downloading2) + "("
                        + item.getDownloadPercent() + "%)";

                YiYiNotificationManager.deliverNotification(this, contentTitle,
                        contentText, "",
                        1,
                        0);
            }
        }
    }

    @Override
    public void httpDownloadError(int nTaskType, long nTaskId) {
    }

    /**
     * Confirms exiting while downloads run. OK sets DownloadManager's cancel flag, removes
     * notification slot 1, quits the manager, finishes, informs the analytics agent and ends the
     * process; Cancel only closes the dialog.
     */
    public void showExitAppWhileDownloading() {
        String sDes = getText(R.string.download_tip_exitapp).toString();
        String sTitle = getText(R.string.download_tip_title).toString();
        String sOK = getText(R.string.download_sweet_tip_ok).toString();
        String sCancel = getText(R.string.download_sweet_tip_cancel).toString();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(sDes);
        builder.setTitle(sTitle);
        builder.setPositiveButton(sOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DownloadManager.isyiyiApkCanceld = true;
                if (YiYiNotificationManager
                        .isNotificationExist(1)) {
                    YiYiNotificationManager
                            .cancel(1);
                }
                DownloadManager.getInstance().Quit();
                finish();
                MobclickAgent.onKillProcess(MainActivity.this);
                System.exit(0);
            }
        });
        builder.setNegativeButton(sCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // For example, a toast at 10000 ms followed by a press at 11500 is 1500 ms apart,
            // which is within the window, so the app exits; a press at 12500 is 2500 ms later and
            // shows the toast again. The dialog path does not record exitTime, so each press while
            // downloading opens the dialog again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                // 有下载任务且下载通知存在时，先提示是否退出
                int Num = DownloadManager.getInstance().getDownloadTaskNum(-1,
                        2);
                // The dialog appears only when tasks are counted and notification slot 1 still
                // exists; otherwise the toast starts the 2-second window.
                if (Num > 0
                        && YiYiNotificationManager
                        .isNotificationExist(1)) {
                    Log.d(TAG, "cancel notifycation");
                    showExitAppWhileDownloading();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.exit,
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                }
            } else {
                finish();
                System.exit(0);
            }
        } else {
            // Keys other than a back press go to the base class, and its result is returned.
            onKeyDown = super.onKeyDown(keyCode, event);
        }

        return onKeyDown;
    }
}
