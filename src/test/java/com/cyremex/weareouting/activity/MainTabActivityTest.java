/*
 * Exercises MainTabActivity, the five-tab screen. The tests cover each tab's title and fragment,
 * the place and shop lists filled from the backend, the cart button's badge drawable, and the menu
 * results it turns into screen launches. They also cover the version check dialog and leaving on a
 * second back press. setUp starts the backend, sets the device position and creates one user whose
 * token every test uses.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.MainTabs.*;
import static com.cyremex.weareouting.Places.*;
import static com.cyremex.weareouting.Products.addProduct;
import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.cyremex.weareouting.Orders;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.EssayRecyclerFragment;
import com.cyremex.weareouting.fragment.FarmRecyclerFragment;
import com.cyremex.weareouting.fragment.MainFriendFragment;
import com.cyremex.weareouting.fragment.SettingFragment;
import com.cyremex.weareouting.fragment.ShopingFragment;

import com.yalantis.ucrop.util.FastBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import backend.BackendServer;
import zuo.biao.library.ui.TopMenuWindow;

/** The older version's main screen: its five tabs, the menu choices it dispatches, the update check, leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        deviceAt();
        token = user("13800000142");
    }

    @Test
    public void theFiveTabsShowPlacesPostsShopFriendsAndSettings() throws Exception {
        // Two places of one kind and a restaurant; the third, typed 餐饮美食, is left out of the first
        // tab's list.
        long place = addPlace(token, "岳麓山", null, 0, 1);
        addPlace(token, "橘子洲", null, 0, 2);
        addPlace(token, "湘江小馆", "餐饮美食", null, 1);
        // 湘莲 belongs to the first place, 剁椒 to none (place 0); the shop tab still lists both.
        addProduct(token, "湘莲", "25", "0", place, 1, "");
        addProduct(token, "剁椒", "12", "0", 0, 2, "");
        MainTabActivity main = open();
        assertEquals("景点/商家", text(main, R.id.tvBaseTitle));
        assertEquals(List.of("岳麓山", "橘子洲"), names(shown(main, FarmRecyclerFragment.class)));

        String[] titles = {"景点/商家", "好友/推荐", "商城", "好友", "个人中心"};
        Class<?>[] tabs = {FarmRecyclerFragment.class, EssayRecyclerFragment.class, ShopingFragment.class, MainFriendFragment.class, SettingFragment.class};
        // Starts at 1 because tab 0 is already open; each click waits for the tab's calls before
        // checking the title and that its fragment is shown.
        for (int i = 1; i < 5; i++) {
            main.findViewById(TABS[i]).performClick();
            waitFor(() -> !callsPending());
            assertEquals(titles[i], text(main, R.id.tvBaseTitle));
            assertNotNull(tabs[i].getSimpleName(), shown(main, tabs[i].asSubclass(Fragment.class)));
        }
        // Back on the shop tab, both products show in the order they were added.
        main.findViewById(TABS[2]).performClick();
        waitFor(() -> names(shown(main, ShopingFragment.class)).equals(List.of("湘莲", "剁椒")));
    }

    @Test
    public void theCartButtonIsDrawnWithABadgeOfTheCartsEntries() throws Exception {
        // Two cart entries of one and two items; the check is only that the button's background
        // became a FastBitmapDrawable.
        Orders.toCart(token, addProduct(token, "湘莲", "25", "0", 0, 1, ""), 1);
        Orders.toCart(token, addProduct(token, "剁椒", "12", "0", 0, 2, ""), 2);
        MainTabActivity main = open();
        waitFor(() -> main.findViewById(R.id.myshopcard).getBackground() instanceof FastBitmapDrawable);
    }

    @Test
    public void theMenusOpenTheirScreensEvenForAChoiceNoMenuOffers() throws Exception {
        MainTabActivity main = open();
        main.findViewById(TABS[1]).performClick();
        // Picks a menu item by its text; the publish choice starts EssayPublishActivity.
        menu(main, "发布动态");
        started(main, EssayPublishActivity.class);
        main.findViewById(TABS[3]).performClick();
        menu(main, "创建聊天室");
        // Creating a chat room starts AddGroupActivity with gid "0".
        assertEquals("0", started(main, AddGroupActivity.class).getStringExtra("gid"));
        // Delivers the menu window's result directly with a choice neither menu lists, so dispatch
        // goes by the returned text alone, and it still starts ImportProductActivity.
        shadowOf(main).receiveResult(TopMenuWindow.createIntent(main, new String[0]), Activity.RESULT_OK,
                new Intent().putExtra(TopMenuWindow.RESULT_POSITION, "外部导入商品"));
        started(main, ImportProductActivity.class);
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedAndTwoBackPressesLeave() throws Exception {
        open();
        // The first open, with the server's default version, shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Raising the server's version makes the next open offer an update.
        server.setAndroidVersion("1.3");
        MainTabActivity main = open();
        assertEquals("软件升级", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("发现新版本1.3"));

        // The first back press does not finish the activity; the second one does.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
