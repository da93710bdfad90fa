/*
 * Tests the category list screen behind the home screen's tiles, with places seeded at set
 * distances from the device position. openTile taps a tile and returns the started list screen
 * once its names match. The first test checks category filtering, nearest-first order, distance
 * labels and keyword search, and that the next tile shows its own category. The second seeds
 * twelve shops of one category and checks that scrolling loads the remainder in order.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FarmfortypeActivityTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        backend();
        deviceAt();
        token = registerAndLogin("13800000011", "pw");
    }

    /** Opens the category of a home tile; returns the list screen once it shows the expected places. */
    private FarmfortypeActivity openTile(MainActivity main, int tile, List<String> expected) throws Exception {
        main.findViewById(tile).performClick();
        FarmfortypeActivity activity = next(main, FarmfortypeActivity.class);
        waitFor(() -> names(activity.findViewById(R.id.rv_mine_list)).equals(expected));
        return activity;
    }

    @Test
    public void homeTilesListTheShopsOfTheirCategoryNearestFirstAndTheListIsSearched() throws Exception {
        addPlace(token, "湘菜馆", "餐饮美食", null, 3);
        addPlace(token, "粉店", "餐饮美食", null, 0.5);
        addPlace(token, "江景民宿", "酒店民宿", null, 1);
        // A place with an empty category and type 0; it is expected under neither tile.
        addPlace(token, "岳麓山", "", 0, 0.2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The place added with 0.5 is expected ahead of the one added with 3.
        FarmfortypeActivity food = openTile(main, R.id.menufourimg, List.of("粉店", "湘菜馆"));
        assertEquals("餐饮美食", text(food, R.id.actionsearch));
        assertEquals(View.GONE, food.findViewById(R.id.ltnologin).getVisibility());
        // These labels pair with the places added with 0.5 and 3.
        assertNotNull(findText(food.getWindow().getDecorView(), "长沙(499m)"));
        assertNotNull(findText(food.getWindow().getDecorView(), "长沙(2.997km)"));

        search(food, R.id.actionsearch, "湘菜");
        waitFor(() -> names(food.findViewById(R.id.rv_mine_list)).equals(List.of("湘菜馆")));
        food.findViewById(R.id.ivgoback).performClick();

        // The next tile lists its own category, not the keyword searched on the first one.
        FarmfortypeActivity hotels = openTile(main, R.id.menuthreeimg, List.of("江景民宿"));
        // Waiting for pending calls means a late response can't change the hotel list before the
        // repeated check below.
        waitFor(() -> !callsPending());
        assertEquals("酒店民宿", text(hotels, R.id.actionsearch));
        assertEquals(List.of("江景民宿"), names(hotels.findViewById(R.id.rv_mine_list)));
    }

    @Test
    public void moreShopsLoadPageByPageInDistanceOrder() throws Exception {
        for (int i = 1; i <= 12; i++) addPlace(token, "便利店" + i, "超市便利店", null, i);
        FarmfortypeActivity activity = Robolectric.buildActivity(FarmfortypeActivity.class,
                FarmfortypeActivity.createIntent(RuntimeEnvironment.getApplication(), "超市便利店")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_mine_list);
        // The first load is expected to hold at least 10 rows; scrolling to position 9 is expected
        // to fetch the last two, giving 1 to 12 in order.
        waitFor(() -> names(list).size() >= 10);
        list.scrollToPosition(9);
        waitFor(() -> names(list).size() == 12);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) expected.add("便利店" + i);
        assertEquals(expected, names(list));
    }
}
