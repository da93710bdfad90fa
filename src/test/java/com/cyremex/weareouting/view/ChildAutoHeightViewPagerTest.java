/*
 * Checks that ChildAutoHeightViewPager takes the height of the page it shows. The adapter makes
 * five plain pages with minimum heights 10, 20, 30, 40 and 50. The test visits pages 0 to 4 and
 * then 2 and 0 again, runs layout after each switch, and compares the pager's height with 10 ×
 * (page + 1). The visits back check that the height shrinks again, not only that it grows.
 */
package com.cyremex.weareouting.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pager that takes the height of the page it shows. */
@RunWith(RobolectricTestRunner.class)
public class ChildAutoHeightViewPagerTest {

    @Test
    public void thePagerIsAsTallAsThePageShownOnTheWayOnAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChildAutoHeightViewPager pager = new ChildAutoHeightViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                // Page 2, for example, asks for 10 × 3 = 30, and 30 is the height expected while
                // it is shown.
                page.setMinimumHeight(10 * (position + 1));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        for (int page : new int[]{0, 1, 2, 3, 4, 2, 0}) {
            // Without smooth scrolling the switch completes at once, so no animation has to
            // finish.
            pager.setCurrentItem(page, false);
            // Idling runs the measure and layout pass; getHeight is only up to date after it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("page " + page, 10 * (page + 1), pager.getHeight());
        }
    }
}
