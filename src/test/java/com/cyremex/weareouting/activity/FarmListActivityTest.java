/*
 * Checks the my-places list screen against the backend started in setUp, with a logged-in token
 * that both tests share. The first test seeds two places for this user and one for another user.
 * It checks that only this user's two places are listed, and that one row's edit, open and delete
 * controls start the expected screens or remove the place. The second test taps the add control
 * three times while changing the user's identification submission, expecting a dialog each time
 * until a submission whose phone equals the logged-in account is made.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FarmListActivityTest {
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        // Kept so the delete check can read the backend store directly instead of trusting the
        // list alone.
        server = backend();
        token = loggedIn("13800000051", "pw");
    }

    @Test
    public void myPlacesAreListedAndOneIsOpenedEditedAndDeleted() throws Exception {
        long teaHouse = addPlace(token, "湘江茶馆", "餐饮美食", null, 1);
        addPlace(token, "江景民宿", "酒店民宿", null, 2);
        // Owned by a second account; it is missing from the expected names, which shows the screen
        // lists only the logged-in user's places.
        addPlace(registerAndLogin("13800000052", "pw"), "别人的店", "专卖店", null, 1);

        FarmListActivity activity = Robolectric.buildActivity(FarmListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_mine_list);
        // The expected row order is the reverse of the order the places were added, so child 1
        // below is the tea house.
        waitFor(() -> names(list).equals(List.of("江景民宿", "湘江茶馆")));
        assertEquals(View.GONE, activity.findViewById(R.id.ltnologin).getVisibility());
        View teaRow = list.getChildAt(1);

        teaRow.findViewById(R.id.iveditimg).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(FarmCreadActivity.class.getName(), edit.getComponent().getClassName());
        // The edit path hands over the place id as the string extra "fid"; the add path in the
        // other test sends "0" under the same key.
        assertEquals(String.valueOf(teaHouse), edit.getStringExtra("fid"));

        teaRow.findViewById(R.id.rtgotodisplay).performClick();
        // Unlike the edit intent, which is read at once, the open intent is only asserted after
        // waiting, because it appears later.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(teaHouse), open.getStringExtra("oid"));

        teaRow.findViewById(R.id.ivdelimg).performClick();
        assertEquals("您确认删除发布的内容?", dialogText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(list).equals(List.of("江景民宿")));
        assertEquals("成功删除", ShadowToast.getTextOfLatestToast());
        // Deletion is checked in the backend store as well as in the list and toast.
        assertNull(server.store().get("farms", teaHouse));
    }

    @Test
    public void addingAPlaceWaitsForAnApprovedIdentification() throws Exception {
        FarmListActivity activity = Robolectric.buildActivity(FarmListActivity.class).setup().get();
        activity.findViewById(R.id.tvaddfarm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("您还没完成实名认证!", dialogText());

        // The phone here differs from the logged-in account, so the next tap is expected to show
        // the not-yet-passed dialog rather than open the form.
        call("/mobile/identification/add", token, "type", "1", "name", "张三", "phome", "1380000");
        activity.findViewById(R.id.tvaddfarm).performClick();
        waitFor(() -> dialogText().startsWith("您实名认证还没通过!"));

        call("/mobile/identification/add", token, "type", "1", "name", "张三", "phome", "13800000051");
        activity.findViewById(R.id.tvaddfarm).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(FarmCreadActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("0", add.getStringExtra("fid"));
    }
}
