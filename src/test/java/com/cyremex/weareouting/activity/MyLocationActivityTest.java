/*
 * Drives the location screen end to end against the in-process backend. A user with places in two
 * cities opens it from the main tab's menu, and the screen reports his position to the server.
 * Tapping an offered city then moves the stored user there and reorders the places list. A second
 * case starts the screen with a freshly registered user whose city is not yet known. Assertions
 * read both the backend store and the user JSON kept in shared preferences.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.FarmRecyclerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

/** The older version's city switch: it reports the user's position and moves him to a recommended city. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    @Test
    public void theUserIsMovedToAPickedCityAndThePlacesNearItComeFirst() throws Exception {
        BackendServer server = backend();
        deviceAt();
        String token = user("13800000147");
        double[] at = sentPosition();
        // 岳麓山 lies 0.01 in lon from the sent position, so it leads the first listing ahead of the
        // two 湘潭 places, which are 0.4 away in lat.
        placeIn(token, "岳麓山", 0, "长沙", at[0] + 0.01, at[1]);
        placeIn(token, "昭山", 0, "湘潭", at[0], at[1] - 0.4);
        placeIn(token, "韶山", 0, "湘潭", at[0] - 0.2, at[1] - 0.4);
        MainTabActivity main = open();
        FarmRecyclerFragment places = shown(main, FarmRecyclerFragment.class);
        assertEquals(List.of("岳麓山", "昭山", "韶山"), names(places));

        menu(main, "切换城市与位置");
        MyLocationActivity location = next(main, MyLocationActivity.class);
        assertEquals("长沙", text(location, R.id.tvcity));
        ViewGroup cities = location.findViewById(R.id.flowlayout_specifications_choice);
        // The city choices fill in asynchronously, so the test waits for both before reading them;
        // by then the server already holds the reported city and a non-null ti.
        waitFor(() -> cities.getChildCount() == 2);
        JSONObject kept = server.store().userByAccount("13800000147");
        assertEquals("长沙", kept.getString("city"));
        assertNotNull(kept.getString("ti"));

        assertEquals("湘潭", ((TextView) cities.getChildAt(0)).getText().toString());
        cities.getChildAt(0).performClick();
        assertTrue(location.isFinishing());
        JSONObject me = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", ""));
        assertEquals("湘潭", me.getString("city"));
        // The expected position is the mean of the two 湘潭 places: lon (at[0] + at[0] - 0.2) / 2 =
        // at[0] - 0.1, and lat at[1] - 0.4, which both places share.
        assertEquals(at[0] - 0.1, me.getDoubleValue("lon"), 1e-6);
        assertEquals(at[1] - 0.4, me.getDoubleValue("lat"), 1e-6);
        // Seen from the new position 岳麓山 is furthest, so it drops to last once the fragment
        // reloads.
        waitFor(() -> names(places).equals(List.of("昭山", "韶山", "岳麓山")));
    }

    @Test
    public void aUserWithoutACityIsPlacedInBeijing() throws Exception {
        BackendServer server = backend();
        register("13800000148", "小周");
        logIn("13800000148", "pw");
        // Built directly rather than through the menu, for a user who registered without a city.
        MyLocationActivity location = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        assertEquals("北京", text(location, R.id.tvcity));
        // The coordinates reach the server asynchronously, so they are checked only once no call
        // is pending.
        waitFor(() -> !callsPending());
        JSONObject kept = server.store().userByAccount("13800000148");
        assertEquals("116.395645038", kept.getString("lon"));
        assertEquals("39.9299857781", kept.getString("lat"));
    }
}
