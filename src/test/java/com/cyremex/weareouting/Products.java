package com.cyremex.weareouting;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.activity.MainActivity;
import com.cyremex.weareouting.model.Product;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Product tests' setup: products kept by the backend stand-in, the lists that show them. */
public final class Products {

    /**
     * Publishes a product km kilometres east of the device through the stand-in as the app's publish request sends it
     * (fid 0: no place); files "id1,id2," are its pictures. Returns its id.
     */
    public static long addProduct(String token, String name, String price, String rebate, long fid, double km, String files) throws Exception {
        List<String> form = new ArrayList<>(List.of("proName", name, "saleUnit", "500克", "proPrice", price, "rebatePrice", rebate,
                "productFeature", name + "特色", "proDescribe", name + "介绍", "aftermarket", "7天包换", "lon", Places.lonEast(km),
                "lat", String.valueOf(Places.sentPosition()[1]), "city", "长沙", "file", files));
        if (fid != 0) form.addAll(List.of("framId", String.valueOf(fid), "framName", TestSupport.call("/mobile/getfarmbyid?fid=" + fid, token)
                .getJSONObject("data").getString("framName")));
        return TestSupport.call("/mobile/product/add", token, form.toArray(new String[0])).getLongValue("data");
    }

    /** Starts MainActivity, opens its profile tab and clicks the entry there; returns the screen the entry opens, of that class. */
    public static <T extends Activity> T fromProfileTab(int entry, Class<T> cls) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab4).performClick();
        TestSupport.waitFor(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return TestSupport.next(main, cls);
    }

    /** The text of the row's TextView with that id. */
    public static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Names of the products a list shows, in order (none before it has its adapter). */
    public static List<String> products(RecyclerView list) {
        return TestSupport.items(list, Product::getProName);
    }

    /** Names in the list (rv_list) of the activity's fragment of that class. */
    public static List<String> products(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null) return products(f.getView().findViewById(R.id.rv_list));
        return new ArrayList<>();
    }
}
