/*
 * ScrollView that hands each scroll change, after the base class has handled it, to a single
 * OnScrollListener set through setOnScrollListener or the public field; computeVerticalScrollRange
 * only returns the base result.
 */
package com.cyremex.weareouting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    /**
     * Public, so callers may also assign it directly; onScrollChanged reads it on every scroll.
     */
    public OnScrollListener onScrollListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /*
     * 重写onScrollChanged,当ScrollView滚动的时候会调用此方法
     */
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // With no listener set, scrolling only runs the base behaviour.
        if (onScrollListener != null) {
            onScrollListener.onScrollchanged(left, top, oldLeft, oldTop);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    /**
     * 描述：ScrollView的滚动监听器
     */
    public interface OnScrollListener {
        /**
         * 监听抬起事件
         *
         */
        void onTouchUp();

        /**
         * 监听按下事件
         *
         */
        void onTouchDown();

        /**
         * 监听滚动事件
         *
         */
        void onScrollchanged(int left, int top, int oldLeft, int oldTop);
    }

    /**
     * Replaces any earlier listener; passing null stops the scroll callbacks.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
}
