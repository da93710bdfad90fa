/*
 * Tests choosing a teaching plan in SelectTempActivity. setUp inserts two plans straight into the
 * backend store and keeps the first plan's id, and open() starts the screen through createIntent
 * with 0. When the user is logged in, both plans are listed, and a tap posts "id,name" on a
 * LiveDataBus channel and finishes the screen. When no one is logged in, the login prompt is
 * shown, the list gets no adapter and no request is left pending.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.service.LiveDataBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Picking a teaching plan, as the host starts the screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectTempActivityTest {
    private BackendServer server;
    /**
     * Id of the first inserted plan, part of the value the pick hands back.
     */
    private long first;

    @Before
    public void setUp() throws Exception {
        server = backend();
        first = plan("亲子采摘课", "适合3-6岁").getLongValue("id");
        plan("山野徒步课", "适合成人");
    }

    private JSONObject plan(String name, String label) {
        JSONObject p = new JSONObject();
        p.put("teachingPlanName", name);
        p.put("teachingPlanLable", label);
        // The store returns the inserted object with its assigned id, which setUp reads.
        return server.store().insert("teachingplans", p);
    }

    private static SelectTempActivity open() {
        return Robolectric.buildActivity(SelectTempActivity.class, SelectTempActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
    }

    @Test
    public void aPickedPlanIsHandedBackWithItsIdAndName() throws Exception {
        loggedIn("13800000181", "pw");
        SelectTempActivity activity = open();
        RecyclerView rows = activity.findViewById(R.id.rv_list);
        waitFor(() -> rows.getChildCount() == 2);
        // Once the screen is open, the LivemineActivityEvent channel holds "0".
        assertEquals("0", LiveDataBus.getInstance("LivemineActivityEvent").getValue());
        // The later-inserted plan is shown in row 0, so row 1 is the first plan.
        assertNotNull(findText(rows.getChildAt(0), "适合成人"));
        rows.getChildAt(1).performClick();
        waitFor(() -> LiveDataBus.getInstance("LiveEducreadActivitySelectEvent").getValue() != null);
        // The handed-back value is the id and the name joined by a comma; for example, id 7 would
        // give "7,亲子采摘课".
        assertEquals(first + ",亲子采摘课", LiveDataBus.getInstance("LiveEducreadActivitySelectEvent").getValue());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoggedOutUserIsAskedToLogInAndGetsNoList() throws Exception {
        SelectTempActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ltnologin).getVisibility());
        assertNull(((RecyclerView) activity.findViewById(R.id.rv_list)).getAdapter());
        // No call is pending, so the logged-out screen sends no request.
        assertFalse(callsPending());
    }
}
