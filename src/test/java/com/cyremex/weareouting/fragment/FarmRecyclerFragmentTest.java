/*
 * Tests the places tab of MainTabActivity against a local backend, with the device placed by
 * deviceAt and two accounts. Places made with addPlace are shown by FarmRecyclerFragment. Tapping
 * the title swaps between spots and shops, and the menu narrows the list to the current user's own
 * entries. Each switch refetches, so the test polls names until they match. Row tests cover
 * liking, sharing, chatting and the product link, and owner-only edit and delete. One test checks
 * the default coordinates written into the stored userinfo when no location is known.
 */
package com.cyremex.weareouting.fragment;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.addProduct;
import static com.cyremex.weareouting.Products.rowText;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.activity.ChartActivity;
import com.cyremex.weareouting.activity.FarmPublishActivity;
import com.cyremex.weareouting.activity.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

/** The older version's places tab: scenic spots or shops, nearby or mine, and what a place's row does. */
@RunWith(RobolectricTestRunner.class)
public class FarmRecyclerFragmentTest {
    private BackendServer server;
    private String token, other;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        other = user("13800000144");
        // The screen runs as this account, as the tests show: chat is refused on its places and
        // allowed on other's, and delete is hidden on other's rows.
        token = user("13800000143");
    }

    @Test
    public void theTitleSwitchesToShopsAndTheMenuToMyPlaces() throws Exception {
        addPlace(other, "岳麓山", null, 0, 2);
        addPlace(token, "橘子洲", null, 0, 1);
        addPlace(other, "湘江小馆", "餐饮美食", null, 1);
        addPlace(token, "粉店", null, 2, 3);
        MainTabActivity main = open();
        FarmRecyclerFragment places = shown(main, FarmRecyclerFragment.class);
        // The starting list holds the two spots; the title tap switches to the other two places.
        assertEquals(List.of("橘子洲", "岳麓山"), names(places));

        main.findViewById(R.id.tvBaseTitle).performClick();
        waitFor(() -> names(places).equals(List.of("湘江小馆", "粉店")));
        // After the switch, the title shows the shops label.
        assertEquals("商家/景点", text(main, R.id.tvBaseTitle));
        // The menu narrows the current kind to the current user's entries, here leaving only the
        // shop made with token.
        menu(main, "我的店铺");
        waitFor(() -> names(places).equals(List.of("粉店")));
        main.findViewById(R.id.tvBaseTitle).performClick();
        // Tapping the title again returns to spots, and the menu narrows those the same way.
        waitFor(() -> names(places).equals(List.of("橘子洲", "岳麓山")));
        menu(main, "我的景点");
        waitFor(() -> names(places).equals(List.of("橘子洲")));
    }

    @Test
    public void aRowIsLikedSharedChattedAboutAndLeadsToThePlacesProducts() throws Exception {
        long shan = addPlace(other, "岳麓山", null, 0, 1);
        long zhou = addPlace(other, "橘子洲", null, 0, 2);
        addProduct(other, "门票", "40", "0", shan, 1, "");
        addProduct(other, "船票", "20", "0", zhou, 1, "");
        MainTabActivity main = open();
        FarmRecyclerFragment places = shown(main, FarmRecyclerFragment.class);
        View row = row(places, "岳麓山");
        // Delete stays INVISIBLE on another user's place.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.farmdelete).getVisibility());

        row.findViewById(R.id.btlike).performClick();
        // The shown count changes right on the click, before the server confirms, and the store is
        // then polled.
        assertEquals("1", rowText(row, R.id.likeTotal));
        waitFor(() -> server.store().get("farms", shan).getIntValue("likeTotal") == 1);
        row.findViewById(R.id.btlike).performClick();
        // The second click undoes the like; waiting for no pending calls keeps the next click from
        // overlapping this request.
        waitFor(() -> server.store().get("farms", shan).getIntValue("likeTotal") == 0 && !callsPending());
        // With the session expired the like request fails: the row count goes back to 0 and a
        // failure toast shows.
        expireSession();
        row.findViewById(R.id.btlike).performClick();
        waitFor(() -> !callsPending());
        assertEquals("0", rowText(row, R.id.likeTotal));
        assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
        // Writing the token back restores the session for the share and chat checks that follow.
        DataKeeper.getRootSharedPreferences().edit().putString("token", token).commit();

        row.findViewById(R.id.btfx).performClick();
        // Without an openid in the stored userinfo, sharing only shows a toast.
        assertEquals("您还没有绑定微信", ShadowToast.getTextOfLatestToast());
        JSONObject me = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", ""));
        me.put("openid", "wx-13800000143");
        DataKeeper.getRootSharedPreferences().edit().putString("userinfo", me.toJSONString()).commit();
        row.findViewById(R.id.btfx).performClick();
        // Item 2 of the share dialog starts a system chooser whose text carries the place name and
        // its shop page address with fid.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("岳麓山") && text.contains("/mobilepage/shop?fid=" + shan));
        row.findViewById(R.id.chatto).performClick();
        // Chat opens with the place owner's account.
        assertEquals("13800000144", started(main, ChartActivity.class).getStringExtra("account"));

        row(places, "岳麓山").findViewById(R.id.goshop).performClick();
        // The product link switches to the shop tab, showing only this place's product under the
        // mall title.
        waitFor(() -> names(shown(main, ShopingFragment.class)).equals(List.of("门票")));
        assertEquals("商城", text(main, R.id.tvBaseTitle));
    }

    @Test
    public void withNoPositionKnownTheUserIsPlacedInBeijing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the last GPS fix to null leaves no position, so the app writes its default
        // coordinates instead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        register("13800000146", "游客");
        logIn("13800000146", "pw");
        open();
        JSONObject me = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", ""));
        // The coordinates are compared as strings read from the userinfo JSON saved in
        // preferences.
        assertEquals("116.395645038", me.getString("lon"));
        assertEquals("39.9299857781", me.getString("lat"));
    }

    @Test
    public void myPlaceIsEditedAndDeletedFromItsRowButNotChattedWith() throws Exception {
        long shan = addPlace(token, "岳麓山", null, 0, 1);
        addPlace(token, "橘子洲", null, 0, 2);
        MainTabActivity main = open();
        FarmRecyclerFragment places = shown(main, FarmRecyclerFragment.class);
        row(places, "岳麓山").findViewById(R.id.chatto).performClick();
        assertEquals("不能与自己聊天", ShadowToast.getTextOfLatestToast());
        row(places, "岳麓山").findViewById(R.id.editfarm).performClick();
        // Edit opens the publish screen with the place id as fid.
        assertEquals(String.valueOf(shan), started(main, FarmPublishActivity.class).getStringExtra("fid"));

        row(places, "岳麓山").findViewById(R.id.farmdelete).performClick();
        // Delete asks first; the positive button removes both the row and the store entry.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> names(places).equals(List.of("橘子洲")));
        assertNull(server.store().get("farms", shan));
    }
}
