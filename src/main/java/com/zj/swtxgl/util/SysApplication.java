/*
 * Singleton list of activities registered with addActivity; exit finishes them in the order they
 * were added and then empties the list, so a second exit touches none of them.
 */
package com.zj.swtxgl.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

//记录打开的界面，退出登录时统一关闭
public class SysApplication {
    private static SysApplication instance;
    /**
     * Holds strong references to every registered activity until exit clears the list; adding the
     * same activity twice stores it twice.
     */
    private final List<Activity> mList = new ArrayList<Activity>();

    public static synchronized SysApplication getInstance() {
        if (instance == null) {
            instance = new SysApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    //关闭所有界面
    public void exit() {
        for (Activity activity : mList) {
            activity.finish();
        }
        mList.clear();
    }
}
