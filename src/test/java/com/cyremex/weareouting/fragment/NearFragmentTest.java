/*
 * Covers MainActivity's first bottom tab. It adds three places and has a second user comment on
 * one of them. It then waits for the first sub-tab to list the two spots in order, for the message
 * badge to be drawn, and for the second sub-tab to list the shop. Last, it checks that the backend
 * holds the same position that sentPosition() reports.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearFragmentTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        backend();
        deviceAt();
        token = loggedIn("13800000021", "pw");
    }

    @Test
    public void theNearTabListsScenicSpotsAndShopsNearestFirstWithTheMessageBadge() throws Exception {
        long mine = addPlace(token, "橘子洲", "", 0, 2);
        addPlace(token, "岳麓山", "", 0, 1);
        addPlace(token, "茶颜悦色", "餐饮美食", null, 0.3);
        String other = registerAndLogin("13800000022", "pw");
        // A comment by another user on the spot ME owns gives the message badge a count to draw.
        call("/mobile/addessaycomments", other, "objectId", String.valueOf(mine), "parentId", "0", "commentsContent", "风景真好", "commentsType", "2");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.llBottomTabTab1).performClick();
        // 岳麓山 was added with a last argument of 1 and 橘子洲 with 2, and that is the order expected.
        waitFor(() -> nearList(activity, NearSmalloneFragment.class).equals(List.of("岳麓山", "橘子洲")));
        ImageView badge = activity.findViewById(R.id.leavemsg);
        // The count is drawn on a copy of the icon.
        waitFor(() -> shadowOf(((BitmapDrawable) badge.getDrawable()).getBitmap()).getCreatedFromBitmap() != null);

        ((TabLayout) activity.findViewById(R.id.lean_layout)).getTabAt(1).select();
        waitFor(() -> nearList(activity, NearSmalltwoFragment.class).equals(List.of("茶颜悦色")));

        JSONObject me = call("/mobile/user/getloginuserinfo", token).getJSONObject("data");
        double[] sent = sentPosition();
        // The server keeps lon and lat as strings, so the sent doubles are compared through
        // String.valueOf.
        assertEquals(String.valueOf(sent[0]), me.getString("lon"));
        assertEquals(String.valueOf(sent[1]), me.getString("lat"));
    }
}
