package com.cyremex.weareouting.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that fills the space its parent gives it instead of keeping the video's aspect.
 */
public class VideViewfullScreen extends VideoView {

    public VideViewfullScreen(Context context) {
        super(context);
    }

    public VideViewfullScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideViewfullScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
