package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.FinishIdentificationActivity;
import com.cyremex.weareouting.activity.IdentificationActivity;
import com.cyremex.weareouting.activity.IdentificationInfoActivity;
import com.cyremex.weareouting.activity.LiveMineActivity;
import com.cyremex.weareouting.activity.MainActivity;
import com.cyremex.weareouting.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

/** The person tab of MainActivity: header and counters, identification. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {
    private BackendServer server;
    private String token;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = backend();
        token = registerAndLogin("13800000011", "pw");
        call("/mobile/user/upusername", token, "uname", "阿明");
        DataKeeper.getRootSharedPreferences().edit().putString("token", token).commit();
    }

    private void openPersonTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab4).performClick();
        waitFor(() -> "阿明".equals(text(R.id.tvuname)));
    }

    private String text(int id) {
        TextView v = main.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    /** Starts the screen the activity started last. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void showsTheUserAndCountsOfHisPlacesLikesAndComments() throws Exception {
        String farm = call("/mobile/farmadd", token, "framName", "橘子洲").getString("data");
        call("/mobile/likeOpertion", token, "oid", farm, "type", "1");
        call("/mobile/addessaycomments", token, "objectId", farm, "commentsContent", "好");
        call("/mobile/addessaycomments", token, "objectId", farm, "commentsContent", "不错");

        openPersonTab();
        waitFor(() -> "2".equals(text(R.id.button_4)));
        assertEquals("138****0011", text(R.id.tvaccount));
        assertEquals("1,0,1", text(R.id.button_1) + "," + text(R.id.button_2) + "," + text(R.id.button_3));
        assertEquals("关于我们", text(R.id.tvgotoregister));
    }

    @Test
    public void companyIdentificationIsApprovedAndThenOpensTheFinishedPageAndLiveRooms() throws Exception {
        openPersonTab();
        main.findViewById(R.id.ivmylive).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, IdentificationActivity.class);
        main.findViewById(R.id.personIde).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        IdentificationActivity choose = next(main, IdentificationActivity.class);

        choose.findViewById(R.id.qyyanzhang).performClick();
        IdentificationInfoActivity info = next(choose, IdentificationInfoActivity.class);
        ((EditText) info.findViewById(R.id.etidename)).setText("长沙郊游有限公司");
        ((EditText) info.findViewById(R.id.etidephone)).setText("13912345678");
        info.findViewById(R.id.btSubmit).performClick();
        waitFor(info::isFinishing);
        FinishIdentificationActivity finish = next(info, FinishIdentificationActivity.class);
        waitFor(() -> "认证状态：认证通过".equals(((TextView) finish.findViewById(R.id.tvidestate)).getText().toString()));
        assertEquals("认证类型：企业认证", ((TextView) finish.findViewById(R.id.tvidetype)).getText().toString());
        assertEquals("实名：长沙郊游有限公司 联系方式：139****5678", ((TextView) finish.findViewById(R.id.tvsmphone)).getText().toString());

        main.findViewById(R.id.personIde).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(FinishIdentificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ivmylive).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LiveMineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void personalIdentificationRefusesAnEmptyNameAndABadPhone() throws Exception {
        IdentificationActivity choose = Robolectric.buildActivity(IdentificationActivity.class).setup().get();
        choose.findViewById(R.id.personyanzhang).performClick();
        IdentificationInfoActivity info = next(choose, IdentificationInfoActivity.class);
        EditText name = info.findViewById(R.id.etidename), phone = info.findViewById(R.id.etidephone);
        phone.setText("13787654321");
        info.findViewById(R.id.btSubmit).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("王小明");
        phone.setText("1378765432");
        info.findViewById(R.id.btSubmit).performClick();
        assertEquals("输入手机号不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().list("identifications").isEmpty());

        phone.setText("13787654321");
        info.findViewById(R.id.btSubmit).performClick();
        waitFor(info::isFinishing);
        FinishIdentificationActivity finish = next(info, FinishIdentificationActivity.class);
        waitFor(() -> "认证类型：个人认证".equals(((TextView) finish.findViewById(R.id.tvidetype)).getText().toString()));
    }
}
