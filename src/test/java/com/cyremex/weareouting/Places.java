package com.cyremex.weareouting;

import static com.cyremex.weareouting.TestSupport.next;
import static com.cyremex.weareouting.TestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.cyremex.weareouting.activity.MainActivity;
import com.cyremex.weareouting.activity.SeachActivity;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.util.GPSUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Place tests' setup: the device's position, places, and pictures (made, picked in the gallery, kept by the backend stand-in). */
public final class Places {
    /** The device's position (WGS-84) in Changsha. */
    public static final double LON = 112.94, LAT = 28.23;

    /** Gives the device the last known position LON, LAT through Robolectric's location service. */
    public static void deviceAt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(LON);
        location.setLatitude(LAT);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The device's position as the app sends it (Baidu coordinates, six decimals): {lon, lat}. */
    public static double[] sentPosition() {
        double[] bd = GPSUtil.gps84_To_bd09(LON, LAT);
        return new double[]{GPSUtil.retain6(bd[0]), GPSUtil.retain6(bd[1])};
    }

    /** The longitude km kilometres east of the device's position as the app sends it. */
    public static String lonEast(double km) {
        double[] at = sentPosition();
        return String.valueOf(at[0] + km / (111.32 * Math.cos(Math.toRadians(at[1]))));
    }

    /**
     * Adds a place km kilometres east of the device through the stand-in: framType 0 is a scenic spot as the
     * old publish form sends it, null a shop of the category as the new form sends it. Returns its id.
     */
    public static long addPlace(String token, String name, String category, Integer framType, double km) throws Exception {
        double[] at = sentPosition();
        String lon = lonEast(km);
        String[] form = framType == null
                ? new String[]{"framName", name, "framTypename", category, "general", name + "简介", "address", name + "路1号", "lon", lon, "lat", String.valueOf(at[1]), "city", "长沙"}
                : new String[]{"framName", name, "framType", String.valueOf(framType), "general", name + "简介", "lon", lon, "lat", String.valueOf(at[1]), "city", "长沙"};
        return TestSupport.call("/mobile/farmadd", token, form).getLongValue("data");
    }

    /** Uploads a picture file to the stand-in as the app's upFile does; returns the picture id. */
    public static long upload(String token, File file) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        Request request = new Request.Builder().url(System.getProperty("outing.server") + "/upload").header("token", token).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string()).getLongValue("data");
        }
    }

    /** A small picture file (a 1x1 PNG, under the size the screens scale down). */
    public static File picture(File dir, String name) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        return file;
    }

    /** The bytes the stand-in serves for the file id, as the app downloads its pictures. */
    public static byte[] downloaded(String fileId) throws Exception {
        Request request = new Request.Builder().url(System.getProperty("outing.server") + "/downloadImage/" + fileId).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().bytes();
        }
    }

    /** The file ids of the pictures the stand-in keeps for a place, product or post. */
    public static List<Long> pictures(BackendServer server, long oid) {
        List<Long> ids = new ArrayList<>();
        for (JSONObject i : server.store().find("images", i -> i.getLongValue("objectId") == oid)) ids.add(i.getLongValue("fileId"));
        return ids;
    }

    /** The result PictureSelector hands back when the files are picked in its gallery (a device, here). */
    public static Intent picked(File... files) {
        List<LocalMedia> picked = new ArrayList<>();
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            picked.add(media);
        }
        return PictureSelector.putIntentResult(picked);
    }

    /** Picks one picture in the gallery for the activity's picture grid (rv_list) and waits for it to show. */
    public static void pick(Activity activity, File picture) throws Exception {
        RecyclerView pictures = activity.findViewById(R.id.rv_list);
        int before = pictures.getAdapter().getItemCount();
        shadowOf(activity).callOnActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, picked(picture));
        TestSupport.waitFor(() -> pictures.getAdapter().getItemCount() == before + 1);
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

    /** Names of the places a list of places holds, in the order shown (none before it has its adapter). */
    public static List<String> names(RecyclerView list) {
        return TestSupport.items(list, Farm::getFramName);
    }

    /** Names in the list of the shown near-tab child fragment of that class, in the order shown. */
    public static List<String> nearList(MainActivity activity, Class<? extends Fragment> tab) {
        List<String> names = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null && f.isVisible()) names.addAll(names(f.getView().findViewById(R.id.rv_list)));
        return names;
    }

    /** Opens the search screen the clicked bar starts and searches the keyword; returns that screen. */
    public static SeachActivity search(Activity from, int bar, String keyword) {
        from.findViewById(bar).performClick();
        SeachActivity seach = next(from, SeachActivity.class);
        type(seach, R.id.etsearchval, keyword);
        seach.findViewById(R.id.ivseach).performClick();
        return seach;
    }
}
