/*
 * Checks that searching filters the near lists on the home screen. setUp places the device and
 * registers a user who adds four places: two with no kind and two of one kind. It then opens
 * MainActivity. The test searches from the action bar and from the spots bar on each near tab,
 * waits for the matching list to narrow to the single hit, and finally reads the remembered terms
 * from preferences.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.NearSmalloneFragment;
import com.cyremex.weareouting.fragment.NearSmalltwoFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class SeachActivityTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend();
        deviceAt();
        String token = registerAndLogin("13800000031", "pw");
        addPlace(token, "岳麓山", "", 0, 1);
        addPlace(token, "橘子洲", "", 0, 2);
        addPlace(token, "茶颜悦色", "餐饮美食", null, 0.3);
        addPlace(token, "粉店", "餐饮美食", null, 0.5);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void searchesFromHomeAndBothNearTabsFilterTheNearListsAndAreRemembered() throws Exception {
        // search returns the SeachActivity it opened, which finishes once the term is submitted.
        assertTrue(search(main, R.id.actionsearch, "岳麓").isFinishing());
        waitFor(() -> nearList(main, NearSmalloneFragment.class).equals(List.of("岳麓山")));
        assertEquals("岳麓", text(main, R.id.etsearch));
        // The spots bar's search builds the near tab anew; its list, not the one it replaced, shows the result.
        search(main, R.id.etsearch, "橘子");
        waitFor(() -> !callsPending() && nearList(main, NearSmalloneFragment.class).equals(List.of("橘子洲")));

        ((TabLayout) main.findViewById(R.id.lean_layout)).getTabAt(1).select();
        SeachActivity seach = search(main, R.id.etsearch, "茶颜");
        assertTrue(seach.isFinishing());
        // The search screen already lists an earlier term in its history.
        assertNotNull(findText(seach.findViewById(R.id.search_list), "岳麓"));
        waitFor(() -> nearList(main, NearSmalltwoFragment.class).equals(List.of("茶颜悦色")));
        // Terms are kept newest first, each followed by a comma: 岳麓, then 橘子, then 茶颜 are stored
        // as "茶颜,橘子,岳麓,".
        assertEquals("茶颜,橘子,岳麓,", DataKeeper.getRootSharedPreferences().getString("historysearch", ""));
    }
}
