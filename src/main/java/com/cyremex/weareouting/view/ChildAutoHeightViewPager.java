package com.cyremex.weareouting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager as tall as its current page.
 */
public class ChildAutoHeightViewPager extends ViewPager {

    public ChildAutoHeightViewPager(Context context) {
        this(context, null);
    }

    public ChildAutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass adds the pages around the current one and tells each child its page.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (pageOf(child) == getCurrentItem()) {
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** The page a child shows, which ViewPager keeps in the child's layout params for its own package alone; -1 for a decor view. */
    private static int pageOf(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (params.isDecor) return -1;
        try {
            Field position = LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(params);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }
}
