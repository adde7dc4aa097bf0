/*
 * Callback passing a horizontal scroll view's new and previous scroll offsets.
 */
package com.zj.swtxgl.customui;

/**
 * 自定义监听接口，监听 水平滑动的距离
 */
public interface ScrollViewListener {
    void onScrollChanged(ObserverableHScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
