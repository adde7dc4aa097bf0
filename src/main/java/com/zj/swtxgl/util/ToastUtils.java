/*
 * Shows short toasts, either with a caller's Context or with the application context from AppMain.
 */
package com.zj.swtxgl.util;

import android.content.Context;
import android.widget.Toast;

import com.zj.swtxgl.AppMain;

//Toast工具类，提供对Toast的弹出。封装了Toast.
public class ToastUtils {
    public static void showShort(Context context,String message)
    {
        Toast.makeText(context,message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Usable where no Activity or other Context is at hand.
     */
    public static void showShort(String message)
    {
        Toast.makeText(AppMain.getContext(),message, Toast.LENGTH_SHORT).show();
    }
}
