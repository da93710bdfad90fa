package com.cyremex.weareouting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.activity.MainActivity;
import com.cyremex.weareouting.model.Product;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Product tests' setup: products kept by the backend stand-in, the lists that show them. */
public final class Products {

    /**
     * Publishes a product km kilometres east of the device through the stand-in as the app's publish request sends it
     * (fid 0: no place); files "id1,id2," are its pictures. Returns its id.
     */
    public static long addProduct(String token, String name, String price, String rebate, long fid, double km, String files) throws Exception {
        double[] at = Places.sentPosition();
        String lon = String.valueOf(at[0] + km / (111.32 * Math.cos(Math.toRadians(at[1]))));
        List<String> form = new ArrayList<>(List.of("proName", name, "saleUnit", "500克", "proPrice", price, "rebatePrice", rebate,
                "productFeature", name + "特色", "proDescribe", name + "介绍", "aftermarket", "7天包换", "lon", lon, "lat", String.valueOf(at[1]),
                "city", "长沙", "file", files));
        if (fid != 0) form.addAll(List.of("framId", String.valueOf(fid), "framName", TestSupport.call("/mobile/getfarmbyid?fid=" + fid, token)
                .getJSONObject("data").getString("framName")));
        return TestSupport.call("/mobile/product/add", token, form.toArray(new String[0])).getLongValue("data");
    }

    /** Picks one picture in the gallery for the activity's picture grid (rv_list) and waits for it to show (a device: the pick comes back as PictureSelector hands it over). */
    public static void pick(Activity activity, File picture) throws Exception {
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        RecyclerView pictures = activity.findViewById(R.id.rv_list);
        int before = pictures.getAdapter().getItemCount();
        shadowOf(activity).callOnActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        TestSupport.waitFor(() -> pictures.getAdapter().getItemCount() == before + 1);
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
        List<String> names = new ArrayList<>();
        if (list.getAdapter() != null)
            for (Object p : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) names.add(((Product) p).getProName());
        return names;
    }

    /** Names in the list (rv_list) of the activity's fragment of that class. */
    public static List<String> products(FragmentActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null) return products(f.getView().findViewById(R.id.rv_list));
        return new ArrayList<>();
    }

    private static boolean servePictures, loaderAdded;

    /**
     * While on, Glide fetches the app's picture URLs on *.example hosts from the stand-in's download routes, as the app's
     * server would serve them (nothing serves those hosts here); off, they fail again as in the other tests.
     */
    public static void picturesFromStandIn(boolean on) {
        servePictures = on;
        if (loaderAdded) return;
        loaderAdded = true;
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().prepend(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<String, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(String url, int width, int height, Options options) {
                        String local = url.replaceFirst("^https?://[^/]+", System.getProperty("outing.server"));
                        return new LoadData<>(new ObjectKey(local), new HttpUrlFetcher(new GlideUrl(local), 2500));
                    }

                    @Override
                    public boolean handles(String url) {
                        return servePictures && url.matches("^https?://[^/]+\\.example/download.*");
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
