/*
 * Tests the place search screen opened from the main tabs' menu; its results show in the main
 * screen's places fragment, not in the search screen, which closes itself. tags() reads the texts
 * of a flow layout's children so the offered city and kind tags can be compared. Places are seeded
 * with placeIn at offsets from the device position. The first test searches by name and then by
 * the first recommended city, and the second picks a shop kind after switching the main screen
 * with its title.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.TextView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.FarmRecyclerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The older version's place search: by name or by a recommended city, spots or shops of a kind. */
@RunWith(RobolectricTestRunner.class)
public class FarmSearchActivityTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        backend();
        deviceAt();
        token = user("13800000146");
    }

    /**
     * Casts every child of the flow layout to TextView, so each tag view must be one.
     */
    private static List<String> tags(FarmSearchActivity search, int row) {
        List<String> tags = new ArrayList<>();
        ViewGroup flow = search.findViewById(row);
        for (int i = 0; i < flow.getChildCount(); i++) tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        return tags;
    }

    @Test
    public void spotsAreFoundByNameAndByARecommendedCity() throws Exception {
        double[] at = sentPosition();
        // Offsets from the device position are 0.01, 0.4 and 0.5 (from 0.3 and 0.4) degrees, the
        // same order as the expected name results.
        placeIn(token, "岳麓山", 0, "长沙", at[0] + 0.01, at[1]);
        placeIn(token, "昭山", 0, "湘潭", at[0], at[1] - 0.4);
        placeIn(token, "韶山", 0, "湘潭", at[0] - 0.3, at[1] - 0.4);
        MainTabActivity main = open();
        FarmRecyclerFragment places = shown(main, FarmRecyclerFragment.class);
        menu(main, "景点搜索");
        FarmSearchActivity search = next(main, FarmSearchActivity.class);
        waitFor(() -> tags(search, R.id.flowlayout_specifications_choice).equals(List.of("湘潭", "长沙")));
        type(search, R.id.farmname, "山");
        search.findViewById(R.id.searchiv).performClick();
        // Searching closes the screen; the results are read from the fragment captured before it
        // was opened.
        assertTrue(search.isFinishing());
        waitFor(() -> names(places).equals(List.of("岳麓山", "昭山", "韶山")));

        menu(main, "景点搜索");
        FarmSearchActivity byCity = next(main, FarmSearchActivity.class);
        // The first city tag, whose text is asserted first above, is clicked and expected to leave
        // only that city's two places.
        waitFor(() -> tags(byCity, R.id.flowlayout_specifications_choice).size() == 2);
        ((ViewGroup) byCity.findViewById(R.id.flowlayout_specifications_choice)).getChildAt(0).performClick();
        waitFor(() -> names(places).equals(List.of("昭山", "韶山")));
    }

    @Test
    public void shopsAreFoundByTheirKind() throws Exception {
        double[] at = sentPosition();
        placeIn(token, "湘江小馆", 2, "长沙", at[0] + 0.01, at[1]);
        placeIn(token, "江景宾馆", 3, "长沙", at[0] + 0.02, at[1]);
        placeIn(token, "粉店", 2, "长沙", at[0] + 0.03, at[1]);
        MainTabActivity main = open();
        main.findViewById(R.id.tvBaseTitle).performClick();
        // Waiting for the three shops before searching means the later change in the list comes
        // from the search.
        waitFor(() -> names(shown(main, FarmRecyclerFragment.class)).size() == 3);
        menu(main, "店铺搜索");
        FarmSearchActivity search = next(main, FarmSearchActivity.class);
        assertEquals("店铺搜索", text(search, R.id.formTitle));
        // The tag at index 1 is clicked below, and the expected result is the two places seeded
        // with kind 2.
        assertEquals("餐饮", tags(search, R.id.FlowfarmType).get(1));
        ((ViewGroup) search.findViewById(R.id.FlowfarmType)).getChildAt(1).performClick();
        search.findViewById(R.id.searchiv).performClick();
        waitFor(() -> names(shown(main, FarmRecyclerFragment.class)).equals(List.of("湘江小馆", "粉店")));
    }
}
