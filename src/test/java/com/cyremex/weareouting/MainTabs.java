package com.cyremex.weareouting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.activity.MainTabActivity;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.Product;
import com.luck.picture.lib.config.PictureConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zuo.biao.library.base.BaseAdapter;
import zuo.biao.library.ui.TopMenuWindow;
import zuo.biao.library.util.DataKeeper;

/** The older version's main screen in tests: opening it, its publish menus, the rows of its lists. */
public final class MainTabs {
    public static final int[] TABS = {R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3, R.id.llBottomTabTab4};

    /** Registers a user kept in Changsha at the device's position (Places.sentPosition) and logs him in; returns the token. */
    public static String user(String account) throws Exception {
        double[] at = Places.sentPosition();
        TestSupport.call("/mobilelogin/register", null, "account", account, "password", "pw", "city", "长沙",
                "lon", String.valueOf(at[0]), "lat", String.valueOf(at[1]));
        return TestSupport.logIn(account, "pw");
    }

    /** Publishes a place of the old form's framType (0 scenic, 1..14 shop kinds) in the city at lon, lat; returns its id. */
    public static long placeIn(String token, String name, int framType, String city, double lon, double lat) throws Exception {
        return TestSupport.call("/mobile/farmadd", token, "framName", name, "framType", String.valueOf(framType), "general", name,
                "lon", String.valueOf(lon), "lat", String.valueOf(lat), "city", city).getLongValue("data");
    }

    /** Clicks the dialog's button and lets the click arrive. */
    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen as StartActivity does (a user logged in) and waits for its first calls. */
    public static MainTabActivity open() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, MainTabActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        TestSupport.waitFor(() -> !TestSupport.callsPending());
        return main;
    }

    /** Opens the main screen on the tab of that click id. */
    public static MainTabActivity open(int tab) throws Exception {
        MainTabActivity main = open();
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.waitFor(() -> !TestSupport.callsPending());
        return main;
    }

    /** Opens the current tab's publish menu, picks the choice there and hands it back to the main screen. */
    public static void menu(MainTabActivity main, String choice) {
        main.findViewById(R.id.btuFabu).performClick();
        choose(main, choice);
    }

    /** Picks the choice in the menu window (TopMenuWindow, BottomMenuWindow) the screen opened last and hands it back. */
    public static void choose(Activity host, String choice) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).getNextStartedActivity(); // the same start, in the list of all starts
        List<String> names = Arrays.asList(request.getStringArrayExtra(TopMenuWindow.INTENT_NAMES));
        assertTrue(names + " offers " + choice, names.contains(choice));
        TopMenuWindow window = Robolectric.buildActivity(TopMenuWindow.class, request).setup().get();
        ListView list = find(window.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, names.indexOf(choice), names.indexOf(choice));
        shadowOf(host).receiveResult(request, shadowOf(window).getResultCode(), shadowOf(window).getResultIntent());
    }

    /** The shown fragment of that class, or null; a tab's pages are children of the tab's fragment. */
    public static <F extends Fragment> F shown(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.isVisible()) return cls.cast(f);
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (cls.isInstance(c) && c.isVisible()) return cls.cast(c);
        }
        return null;
    }

    /** The list of a ZBLibrary list fragment. */
    public static RecyclerView rows(Fragment list) {
        return find(list.getView(), RecyclerView.class);
    }

    /** Names of the places or products a ZBLibrary list fragment shows, in order (none before its first answer). */
    public static List<String> names(Fragment list) {
        List<String> names = new ArrayList<>();
        BaseAdapter<?, ?> adapter = list == null ? null : (BaseAdapter<?, ?>) rows(list).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof Farm ? ((Farm) item).getFramName() : ((Product) item).getProName());
        }
        return names;
    }

    /** The row of the list that shows that name first (laid out). */
    public static View row(Fragment list, String name) {
        return row(list, names(list).indexOf(name));
    }

    /** The list's row at that position (laid out). */
    public static View row(Fragment list, int at) {
        RecyclerView rows = rows(list);
        rows.scrollToPosition(at);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 20000);
        return rows.findViewHolderForAdapterPosition(at).itemView;
    }

    /** Picks the picture in the form's gallery and waits until it is uploaded (its id kept under that preference key). */
    public static void pick(Activity form, String key, File picture) throws Exception {
        int before = uploaded(key).size();
        shadowOf(form).callOnActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK, Places.picked(picture));
        TestSupport.waitFor(() -> uploaded(key).size() == before + 1);
    }

    /** The uploaded picture ids a publish form keeps under that preference key. */
    public static List<String> uploaded(String key) {
        List<String> ids = new ArrayList<>();
        for (String id : DataKeeper.getRootSharedPreferences().getString(key, "").split(",")) if (!id.isEmpty()) ids.add(id);
        return ids;
    }

    static <V extends View> V find(View root, Class<V> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }
}
