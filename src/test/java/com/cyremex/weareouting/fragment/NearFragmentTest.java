package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.MainActivity;
import com.cyremex.weareouting.adapter.NearFarmAdapter;
import com.cyremex.weareouting.model.Farm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.util.DataKeeper;

@RunWith(RobolectricTestRunner.class)
public class NearFragmentTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        backend();
        freshBus();
        deviceAt(LON, LAT);
        token = registerAndLogin("13800000021", "pw");
    }

    /** Names in the list of the child fragment of that class, in the order shown. */
    public static List<String> shown(MainActivity activity, Class<? extends androidx.fragment.app.Fragment> tab) {
        List<String> names = new ArrayList<>();
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null && f.isVisible()) {
                RecyclerView list = f.getView().findViewById(R.id.rv_list);
                if (list.getAdapter() != null)
                    for (Farm farm : ((NearFarmAdapter) list.getAdapter()).getData()) names.add(farm.getFramName());
            }
        return names;
    }

    @Test
    public void theNearTabListsScenicSpotsAndShopsNearestFirstWithTheMessageBadge() throws Exception {
        long mine = addPlace(token, "橘子洲", "", 0, 2);
        addPlace(token, "岳麓山", "", 0, 1);
        addPlace(token, "茶颜悦色", "餐饮美食", null, 0.3);
        String other = registerAndLogin("13800000022", "pw");
        call("/mobile/addessaycomments", other, "objectId", String.valueOf(mine), "parentId", "0", "commentsContent", "风景真好", "commentsType", "2");
        DataKeeper.getRootSharedPreferences().edit().putString("token", token).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.llBottomTabTab1).performClick();
        waitFor(() -> shown(activity, NearSmalloneFragment.class).equals(List.of("岳麓山", "橘子洲")));
        ImageView badge = activity.findViewById(R.id.leavemsg);
        waitFor(() -> badge.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) badge.getDrawable()).getBitmap().isMutable());

        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.lean_layout);
        tabs.getTabAt(1).select();
        waitFor(() -> shown(activity, NearSmalltwoFragment.class).equals(List.of("茶颜悦色")));

        JSONObject me = call("/mobile/user/getloginuserinfo", token).getJSONObject("data");
        double[] sent = sentPosition();
        assertEquals(String.valueOf(sent[0]), me.getString("lon"));
        assertEquals(String.valueOf(sent[1]), me.getString("lat"));
    }
}
