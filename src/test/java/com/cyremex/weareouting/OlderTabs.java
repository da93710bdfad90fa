package com.cyremex.weareouting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyremex.weareouting.activity.MainTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import zuo.biao.library.ui.TopMenuWindow;

/** The older version's tab screen (MainTabActivity) on one of its tabs, and the menu windows its screens open. */
public final class OlderTabs {

    /** MainTabActivity, as StartActivity opens it for a logged-in user, showing the tab of that click id. */
    public static MainTabActivity open(int tabId) {
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tab.findViewById(tabId).performClick();
        return tab;
    }

    /** Picks the name in the menu window (TopMenuWindow, BottomMenuWindow) the host opened last and hands its answer back. */
    public static void choose(Activity host, String name) throws Exception {
        ShadowActivity shadow = shadowOf(host);
        Intent intent = shadow.getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        int position = Arrays.asList(intent.getStringArrayExtra(TopMenuWindow.INTENT_NAMES)).indexOf(name);
        ViewGroup layout = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) layout.getChildAt(layout.getChildCount() - 1)).performItemClick(null, position, position);
        shadow.receiveResult(intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }
}
