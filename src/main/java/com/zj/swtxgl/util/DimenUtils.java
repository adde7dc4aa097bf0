/*
 * Converts dp to pixels and reads the default display's width and height, all through the
 * application context from AppMain.
 */
package com.zj.swtxgl.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zj.swtxgl.AppMain;

public class DimenUtils {

    /**
     * dp转换成px
     */
    public static int dp2px(int dp) {
        float scale = AppMain.getContext().getResources().getDisplayMetrics().density;//取得当前屏幕密度因子
        // Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, plus
        // 0.5 gives 8.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth() {
        /**Get screen applicationwidth infomation*/
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppMain.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Without a window manager the method returns 0 instead of throwing.
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        // getMetrics fills the fresh DisplayMetrics; before this call its pixel fields are still
        // 0.
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppMain.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

}
