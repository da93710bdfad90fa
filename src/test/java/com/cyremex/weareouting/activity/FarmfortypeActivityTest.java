package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.NearFarmAdapter;
import com.cyremex.weareouting.model.Farm;

import org.junit.After;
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
        deviceAt(LON, LAT);
        token = registerAndLogin("13800000011", "pw");
    }

    @After
    public void tearDown() throws Exception {
    }

    private static List<String> shown(FarmfortypeActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_mine_list);
        List<String> names = new ArrayList<>();
        if (list.getAdapter() != null)
            for (Farm farm : ((NearFarmAdapter) list.getAdapter()).getData()) names.add(farm.getFramName());
        return names;
    }

    /** Opens the category of a home tile; returns the list screen once it shows the expected places. */
    private FarmfortypeActivity openTile(MainActivity main, int tile, List<String> expected) throws Exception {
        main.findViewById(tile).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        FarmfortypeActivity activity = Robolectric.buildActivity(FarmfortypeActivity.class, next).setup().get();
        waitFor(() -> shown(activity).equals(expected));
        return activity;
    }

    @Test
    public void homeTilesListTheShopsOfTheirCategoryNearestFirstAndTheListIsSearched() throws Exception {
        addPlace(token, "湘菜馆", "餐饮美食", null, 3);
        addPlace(token, "粉店", "餐饮美食", null, 0.5);
        addPlace(token, "江景民宿", "酒店民宿", null, 1);
        addPlace(token, "岳麓山", "", 0, 0.2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        FarmfortypeActivity food = openTile(main, R.id.menufourimg, List.of("粉店", "湘菜馆"));
        assertEquals("餐饮美食", ((TextView) food.findViewById(R.id.actionsearch)).getText().toString());
        assertEquals(View.GONE, food.findViewById(R.id.ltnologin).getVisibility());
        assertNotNull(findText(food.getWindow().getDecorView(), "长沙(499m)"));
        assertNotNull(findText(food.getWindow().getDecorView(), "长沙(2.997km)"));

        openTile(main, R.id.menuthreeimg, List.of("江景民宿"));

        food.findViewById(R.id.actionsearch).performClick();
        SeachActivity seach = Robolectric.buildActivity(SeachActivity.class, shadowOf(food).getNextStartedActivity()).setup().get();
        ((EditText) seach.findViewById(R.id.etsearchval)).setText("湘菜");
        seach.findViewById(R.id.ivseach).performClick();
        waitFor(() -> shown(food).equals(List.of("湘菜馆")));
    }

    @Test
    public void moreShopsLoadPageByPageInDistanceOrder() throws Exception {
        for (int i = 1; i <= 12; i++) addPlace(token, "便利店" + i, "超市便利店", null, i);
        FarmfortypeActivity activity = Robolectric.buildActivity(FarmfortypeActivity.class,
                FarmfortypeActivity.createIntent(RuntimeEnvironment.getApplication(), "超市便利店")).setup().get();
        waitFor(() -> shown(activity).size() >= 10);
        RecyclerView list = activity.findViewById(R.id.rv_mine_list);
        list.scrollToPosition(9);
        waitFor(() -> shown(activity).size() == 12);
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 12; i++) expected.add("便利店" + i);
        assertEquals(expected, shown(activity));
    }

}
