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

    /** ViewPager keeps each child's page in its layout params, for its own package alone; looked up once. */
    private static final Field PAGE = pageField();

    private static Field pageField() {
        try {
            Field position = LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The page a child shows; -1 for a decor view. */
    private static int pageOf(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (params.isDecor || PAGE == null) return -1;
        try {
            return PAGE.getInt(params);
        } catch (IllegalAccessException e) {
            return -1;
        }
    }
}
