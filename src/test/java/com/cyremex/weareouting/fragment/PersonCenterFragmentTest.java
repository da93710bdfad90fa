/*
 * Tests MainActivity's person tab. setUp renames the logged-in user to 阿明, so openPersonTab can
 * wait until that name shows, which means the user info has arrived. The first test seeds one
 * place with one like and two comments, then checks the header counters, which AccountRoutes'
 * baseUserInfo returns as "places,essays,likes,comments". The other tests step through the
 * identification screens. Company identification is approved, after which both header links lead
 * elsewhere. Personal identification rejects an empty name and a short phone before any record
 * reaches the server.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.FinishIdentificationActivity;
import com.cyremex.weareouting.activity.IdentificationActivity;
import com.cyremex.weareouting.activity.IdentificationInfoActivity;
import com.cyremex.weareouting.activity.LiveMineActivity;
import com.cyremex.weareouting.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The person tab of MainActivity: header and counters, identification. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {
    private BackendServer server;
    private String token;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = backend();
        token = loggedIn("13800000011", "pw");
        call("/mobile/user/upusername", token, "uname", "阿明");
    }

    private void openPersonTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab4).performClick();
        waitFor(() -> "阿明".equals(text(main, R.id.tvuname)));
    }

    @Test
    public void showsTheUserAndCountsOfHisPlacesLikesAndComments() throws Exception {
        // "data" holds the new place's id as a string; the like and both comments are attached to
        // it.
        String farm = call("/mobile/farmadd", token, "framName", "橘子洲").getString("data");
        call("/mobile/likeOpertion", token, "oid", farm, "type", "1");
        call("/mobile/addessaycomments", token, "objectId", farm, "commentsContent", "好");
        call("/mobile/addessaycomments", token, "objectId", farm, "commentsContent", "不错");

        openPersonTab();
        // The counters come in one answer, so once the last one reads 2, the others can be
        // asserted directly.
        waitFor(() -> "2".equals(text(main, R.id.button_4)));
        // The account is shown with its middle four digits masked.
        assertEquals("138****0011", text(main, R.id.tvaccount));
        // One place, no essays, and the one like.
        assertEquals("1,0,1", text(main, R.id.button_1) + "," + text(main, R.id.button_2) + "," + text(main, R.id.button_3));
        assertEquals("关于我们", text(main, R.id.tvgotoregister));
    }

    @Test
    public void companyIdentificationIsApprovedAndThenOpensTheFinishedPageAndLiveRooms() throws Exception {
        openPersonTab();
        // Before identification, both ivmylive and personIde lead to IdentificationActivity.
        // getNextStartedActivity pops the intent, so the following peek only sees later starts.
        main.findViewById(R.id.ivmylive).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(IdentificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.personIde).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        IdentificationActivity choose = next(main, IdentificationActivity.class);

        // qyyanzhang picks company identification; personyanzhang, in the last test, picks
        // personal.
        choose.findViewById(R.id.qyyanzhang).performClick();
        IdentificationInfoActivity info = next(choose, IdentificationInfoActivity.class);
        type(info, R.id.etidename, "长沙郊游有限公司");
        type(info, R.id.etidephone, "13912345678");
        info.findViewById(R.id.btSubmit).performClick();
        // The info screen finishes only after the submit is answered, so the test waits before
        // taking the next activity.
        waitFor(info::isFinishing);
        FinishIdentificationActivity finish = next(info, FinishIdentificationActivity.class);
        waitFor(() -> "认证状态：认证通过".equals(text(finish, R.id.tvidestate)));
        assertEquals("认证类型：企业认证", text(finish, R.id.tvidetype));
        // The phone is masked the same way as the account: 13912345678 becomes 139****5678.
        assertEquals("实名：长沙郊游有限公司 联系方式：139****5678", text(finish, R.id.tvsmphone));

        // Once approved, personIde opens the finished page and ivmylive opens LiveMineActivity
        // instead of the identification flow.
        main.findViewById(R.id.personIde).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(FinishIdentificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ivmylive).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LiveMineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalIdentificationRefusesAnEmptyNameAndABadPhone() throws Exception {
        // Started directly, because this check needs no tab or header.
        IdentificationActivity choose = Robolectric.buildActivity(IdentificationActivity.class).setup().get();
        choose.findViewById(R.id.personyanzhang).performClick();
        IdentificationInfoActivity info = next(choose, IdentificationInfoActivity.class);
        EditText name = info.findViewById(R.id.etidename), phone = info.findViewById(R.id.etidephone);
        phone.setText("13787654321");
        // The name is checked first: with it empty, the valid phone still gets 姓名不能为空.
        info.findViewById(R.id.btSubmit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("王小明");
        // Ten digits are rejected with 输入手机号不正确.
        phone.setText("1378765432");
        info.findViewById(R.id.btSubmit).performClick();
        assertEquals("输入手机号不正确", ShadowToast.getTextOfLatestToast());
        // Neither rejected submit reached the server.
        assertTrue(server.store().list("identifications").isEmpty());

        phone.setText("13787654321");
        info.findViewById(R.id.btSubmit).performClick();
        waitFor(info::isFinishing);
        FinishIdentificationActivity finish = next(info, FinishIdentificationActivity.class);
        waitFor(() -> "认证类型：个人认证".equals(text(finish, R.id.tvidetype)));
    }
}
