/*
 * A HorizontalScrollView subclass that declares only the single-Context constructor and no other
 * members.
 */
package com.zj.swtxgl.customui;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * 可监听滑动的水平 ScrollView
 */
public class ObserverableHScrollView extends HorizontalScrollView {

    public ObserverableHScrollView(Context context) {
        super(context);
    }
}
