/*
 * Covers MainActivity opening. The home tab lists the places and banner dots the backend holds,
 * and an expired session still opens it. The friends tab sends a logged-out user to LoginActivity.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    @Test
    public void opensOnHomeTabWithThePlacesAndBannersTheServerHolds() throws Exception {
        // Two banners; the home tab draws one indicator dot per banner in the points layout, as
        // checked at the end.
        server.addBanner("1", "501");
        server.addBanner("1", "502");
        String token = registerAndLogin("13800000001", "pw1");
        // Places are added over the API with the new user's token.
        call("/mobile/farmadd", token, "framName", "橘子洲", "framTypename", "景点", "lon", "112.96", "lat", "28.19", "city", "长沙");
        call("/mobile/farmadd", token, "framName", "岳麓山", "framTypename", "景点", "lon", "112.93", "lat", "28.18", "city", "长沙");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(activity.getWindow().getDecorView(), "橘子洲") != null
                && findText(activity.getWindow().getDecorView(), "岳麓山") != null);
        LinearLayout bannerDots = activity.findViewById(R.id.points);
        waitFor(() -> bannerDots.getChildCount() == 2);
    }

    @Test
    public void anExpiredTokenStillOpensTheHomeTab() throws Exception {
        // The stored token no longer matches a session, yet the home tab must still load.
        expireSession();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for all calls, so any reaction to the expired token has happened before the
        // checks.
        waitFor(() -> !callsPending());
        assertFalse(activity.isFinishing());
        // tvsenders holds text, so the home tab was filled despite the expired session.
        assertFalse(text(activity, R.id.tvsenders).isEmpty());
    }

    @Test
    public void friendsTabSendsALoggedOutUserToLogin() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nobody logs in here, so the click starts LoginActivity at once and is checked without
        // waiting.
        activity.findViewById(R.id.llBottomTabTab3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
