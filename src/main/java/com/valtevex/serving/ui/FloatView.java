/*
 * Draggable floating icon drawn over other apps in a system alert window, kept as one process-wide
 * instance. init must run first: it attaches a hidden ImageView at the left edge halfway down the
 * screen and wires its touch and click handling. show then loads the icon and makes it visible,
 * hide makes it gone, and destroy removes it from the window. Dragging moves the window with the
 * finger and snaps it to the nearer side on release. A tap without movement opens the stored link
 * in the web activity.
 */
package com.valtevex.serving.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtevex.serving.model.WebIntentModel;
import com.valtevex.serving.utils.StartActivityUtils;
import com.valtevex.serving.utils.Utils;

/**
 * 主页悬浮View
 */
public class FloatView {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns the
     * same object.
     */
    private static FloatView ourInstance = new FloatView();
    private ImageView FLOAT_VIEW;
    private WindowManager windowManager;
    private WindowManager.LayoutParams paramsF;

    private String linkUrl;
    private String iconUrl;

    //FloatView单例
    public static FloatView getInstance() {
        return ourInstance;
    }

    private FloatView() {

    }

    /**
     * Screen width captured in init; stopSide compares the window's x against half of it.
     */
    private int width;

    //初始化
    public FloatView init(final Context context) {
        // The window manager and view are kept across repeated init calls, so calling init again
        // re-hides and re-wires the same view rather than creating a second one.
        if (windowManager == null) {
            // The application context is used so the long-lived singleton does not hold on to an
            // Activity.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);//取得系统窗体
        }

        if (FLOAT_VIEW == null) {
            FLOAT_VIEW = new ImageView(context.getApplicationContext());
        }
        FLOAT_VIEW.setVisibility(View.GONE);

        //设定FloatButton的位置
        Display ds = windowManager.getDefaultDisplay();
        width = ds.getWidth();
        int height = ds.getHeight();

        // TYPE_SYSTEM_ALERT places the window above other apps and needs the draw-over-other-apps
        // permission. FLAG_NOT_FOCUSABLE leaves key input to the windows below, and TRANSLUCENT
        // allows a transparent icon background.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner. For
        // example, on a 1920-pixel-high screen the icon starts 960 pixels down at the left edge.
        params.y = height / 2;
        // 添加悬浮球
        if (FLOAT_VIEW.getParent() == null) {
            windowManager.addView(FLOAT_VIEW, params);
        }
        // The touch handler and stopSide change the position through this field and push it with
        // updateViewLayout.
        paramsF = params;

        try {
            //为悬浮球绑定Touch事件
            FLOAT_VIEW.setOnTouchListener(new View.OnTouchListener() {
                private float downX, upX, downY, upY;
                private int initialX, initialY;
                private float initialTouchX, initialTouchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean mMoved = false;
                    switch (event.getAction()) {
                        // Records where the window and the finger started, both in screen pixels,
                        // so each MOVE is computed from the total displacement rather than step by
                        // step.
                        case MotionEvent.ACTION_DOWN:
                            initialX = paramsF.x;
                            initialY = paramsF.y;

                            downX = event.getX();
                            downY = event.getY();

                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Snaps before the tap check. For example, with width 1080 a release
                            // at x 400 goes to 0 and one at x 700 goes to 1080.
                            stopSide(paramsF.x);
                            upX = event.getX();
                            upY = event.getY();
                            //如果不是拖拽，则响应点击事件
                            // The view follows the finger, so a drag is told by the raw screen
                            // distance; a jitter within the touch slop is still a tap.
                            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                            if(Math.abs(event.getRawX() - initialTouchX) > slop || Math.abs(event.getRawY() - initialTouchY) > slop)
                              mMoved = true;

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: window at x 0 and finger down at raw x 50, now at raw x
                            // 230, gives x 180.
                            paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                            paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);

                            windowManager.updateViewLayout(FLOAT_VIEW, paramsF);
                            break;
                    }
                    // Returning true after a drag consumes the UP, so the ImageView never turns it
                    // into a click. Returning false on DOWN, MOVE and a tap lets the view's own
                    // touch handling run, which fires the click listener when a tap is released.
                    return mMoved;
                }
            });
        } catch (Exception e) {

        }

        //FloatView的点击事件
        FLOAT_VIEW.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // linkUrl is read when the click happens, so the tap opens the link most recently
                // passed to show.
                WebIntentModel webModel = new WebIntentModel("",linkUrl,"","","",0L,0,0);
                // The view's own (application) context, so the listener keeps no activity.
                StartActivityUtils.StartWebActivity(arg0.getContext(), webModel, FloatView.class.getSimpleName(), 0);
            }
        });

        return this;
    }


    private void stopSide(int x) {
        if(x < width / 2)
            paramsF.x = 0;
        else
            paramsF.x = width;
        windowManager.updateViewLayout(FLOAT_VIEW, paramsF);
    }

    protected void postShowHalf(){
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                if(paramsF != null){
                    if(paramsF.x < width / 2){

                    }
                }
            };
        };
        handler.postDelayed(runnable, 3000L);
    }
    public boolean show(String url, String iconUrl){
        this.linkUrl = url;
        this.iconUrl = iconUrl;
        // Both URLs are stored before the check, so a later show() without arguments reuses them.
        // A null or empty one hides the icon instead of showing it.
        if(linkUrl == null || linkUrl.isEmpty() || iconUrl == null || iconUrl.isEmpty()){
            hide();
            return false;
        }
        // Only a change from GONE loads the icon and returns true. Calling show while already
        // visible still stores the new link but keeps the current image and returns false.
        if(FLOAT_VIEW != null  && FLOAT_VIEW.getVisibility() == View.GONE){
            Log.d("FloatView","show");
            // Appending an empty string only turns the URL into a String; the display options come
            // from Utils.
            ImageLoader.getInstance().displayImage(this.iconUrl + "", FLOAT_VIEW, Utils.getDisplayImageOption());
            FLOAT_VIEW.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
    public boolean show(){
        if(linkUrl == null || linkUrl.isEmpty() || iconUrl == null || iconUrl.isEmpty()){
            hide();
            return false;
        }
        if(FLOAT_VIEW != null  && FLOAT_VIEW.getVisibility() == View.GONE){
            Log.d("FloatView","show");
            ImageLoader.getInstance().displayImage(iconUrl + "", FLOAT_VIEW, Utils.getDisplayImageOption());
            FLOAT_VIEW.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
    public boolean hide(){
        // Returns true only when the icon was visible and has now been hidden.
        if(FLOAT_VIEW != null && FLOAT_VIEW.getVisibility() == View.VISIBLE){
            FLOAT_VIEW.setVisibility(View.GONE);
            return true;
        }
        return false;
    }
    /**
     * Removes the view from the window at once and returns false if the removal threw, for example
     * when the view was never attached. The singleton keeps the view object afterwards.
     */
    public boolean destroy(){
        if(FLOAT_VIEW != null){
            try {
                windowManager.removeViewImmediate(FLOAT_VIEW);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }
}
