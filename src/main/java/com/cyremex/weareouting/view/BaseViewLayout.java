package com.cyremex.weareouting.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import zuo.biao.library.base.BaseView;

/**
 * Layout that hosts one BaseView, so an item view can be placed in an xml layout.
 * Subclasses create their view in init(Activity).
 */
public class BaseViewLayout<T> extends FrameLayout {

    protected Activity context;
    protected BaseView<T> bv;

    public BaseViewLayout(Context context) {
        super(context);
        init((Activity) context);
    }

    public BaseViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    public BaseViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init((Activity) context);
    }

    protected void init(Activity activity) {
        this.context = activity;
    }

    /**
     * Shows the view of bv in this layout.
     */
    public void createView(BaseView<T> bv) {
        this.bv = bv;
        removeAllViews();
        addView(bv.createView());
    }

    public void bindView(T data) {
        bv.bindView(data);
    }
}
