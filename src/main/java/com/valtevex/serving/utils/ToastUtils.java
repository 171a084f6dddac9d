/*
 * Static toast helpers in two styles. The makeText overloads inflate the item_toast layout, put
 * the message into its message TextView and center it vertically; the show, showShort and showLong
 * methods display these and are gated by isShow. The ShowToast overloads use the platform's
 * standard toast instead, fall back to Utils.applicationContext when no context is given, and
 * ignore isShow.
 */
package com.valtevex.serving.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtevex.serving.R;

@SuppressLint("InflateParams")
public class ToastUtils {

    /**
     * Global switch: when false the custom-layout show methods do nothing; ShowToast calls still
     * appear.
     */
    public static boolean isShow = true;

    /**
     * Throwing here makes even a reflective construction fail.
     */
    private ToastUtils() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Builds but does not show the toast; duration is passed straight to setDuration.
     */
    public static Toast makeText(Context context, CharSequence message,
                                 int duration) {
        Toast result = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(message);

        result.setView(v);
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);
        return result;
    }

    /**
     * The int overload treats message as a string resource id through TextView.setText(int).
     */
    public static Toast makeText(Context context, int message, int duration) {
        Toast result = new Toast(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.message);
        tv.setText(message);

        result.setView(v);

        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);
        return result;
    }

    /**
     * Posts to the context's main looper, so this overload can be called from a background thread;
     * the others build the toast on the calling thread.
     */
    public static void showShort(final Context context,
                                 final CharSequence message) {
        if (isShow)
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
    }

    public static void showShort(final Context context, final int message) {
        if (isShow)
            makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(final Context context,
                                final CharSequence message) {
        if (isShow)
            makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLong(final Context context, final int message) {
        if (isShow)
            makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void show(final Context context, final CharSequence message,
                            final int duration) {
        if (isShow)
            makeText(context, message, duration).show();
    }

    public static void show(final Context context, final int message,
                            final int duration) {
        if (isShow)
            makeText(context, message, duration).show();
    }

    /**
     * A null context falls back to the application context; if that is also null nothing is shown.
     * Long duration, centered 300 pixels down.
     */
    public static void ShowToast(Context con, int TextResId) {
        if (con == null) {
            con = Utils.applicationContext;
        }

        if (con != null) {
            Toast toast = Toast.makeText(con, TextResId, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 300);
            toast.show();
        }
    }
    
    /**
     * Like the two-argument form, but the caller picks gravity and offsets.
     */
    public static void ShowToast(Context con, int TextResId,int gravity,int xOffset,int yOffset) {
        if (con == null) {
            con = Utils.applicationContext;
        }

        if (con != null) {
            Toast toast = Toast.makeText(con, TextResId, Toast.LENGTH_LONG);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
    }
    
    /**
     * Short duration, unlike the other ShowToast overloads.
     */
    public static void ShowToast(int TextResId) {
    	if (Utils.applicationContext != null) {
    		Toast toast = Toast.makeText(Utils.applicationContext,
                TextResId, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 300);
            toast.show();
        }
    }
    
    public static void ShowToast(String text) {
    	if (Utils.applicationContext != null) {
    		Toast toast = Toast.makeText(Utils.applicationContext,
                text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 300);
            toast.show();
        }
    }
}
