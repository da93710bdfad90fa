package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.ImClient;
import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.FriendSmalltwoFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

/** One-to-one and group chat over the IM stand-in; the other users are plain socket clients (ImClient). */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {
    /**
     * ME is the account setUp logs in; HER is the partner each one-to-one chat is opened with.
     */
    private static final String ME = "13800000061", HER = "13800000062";
    private BackendServer server;
    private String token;

    @Before
    public void setUp() throws Exception {
        server = backend();
        register(ME, "大明");
        register(HER, "小红");
        // logIn keeps both the token and the user info, as LoginActivity does.
        token = logIn(ME, "pw");
    }

    /**
     * An empty group opens a one-to-one chat with that account; an empty account with a group JSON
     * opens that group's chat.
     */
    private static ActivityController<ChartActivity> open(String account, String group) {
        return Robolectric.buildActivity(ChartActivity.class, ChartActivity.createIntent(RuntimeEnvironment.getApplication(), account, group)).setup();
    }

    private static void shows(Activity chat, String text) throws InterruptedException {
        waitFor(() -> findText(chat.findViewById(R.id.msg_list), text) != null);
    }

    /** Types the text into the chat input and presses its send button. */
    private static void send(Activity chat, String text) {
        ViewGroup input = chat.findViewById(R.id.chat_input);
        ((EditText) ((ViewGroup) input.getChildAt(0)).getChildAt(0)).setText(text);
        input.findViewWithTag("send").performClick();
    }

    @Test
    public void aMessageReachesAnOnlineFriendHisAnswerIsShownAndBothStayInTheHistory() throws Exception {
        ImClient her = new ImClient(HER, "pw");
        // Her client connects before the chat opens, so she is online when the message goes.
        ActivityController<ChartActivity> controller = open(HER, "");
        ChartActivity chat = controller.get();
        shows(chat, "登录成功!");
        assertEquals("小红", text(chat, R.id.chattitle));

        send(chat, "你好");
        // Type 11 is the chat message in both directions; the one she receives names ME as sender.
        JSONObject got = her.next(11).getJSONObject("data");
        assertEquals(ME, got.getString("from"));
        assertEquals("你好", got.getString("content"));
        her.send(11, "from", HER, "to", ME, "msgType", 0, "chatType", 2, "content", "在吗");
        shows(chat, "在吗");

        // The chat is destroyed and reopened, so the two messages shown next come from the kept
        // history, not from the first screen's list.
        controller.pause().stop().destroy();
        ChartActivity again = open(HER, "").get();
        shows(again, "你好");
        shows(again, "在吗");
    }

    @Test
    public void aMessageToAnOfflineUserWaitsAndIsCountedUnreadUntilSheOpensTheChatFromHerStrangers() throws Exception {
        ActivityController<ChartActivity> controller = open(HER, "");
        shows(controller.get(), "登录成功!");
        send(controller.get(), "明天见");
        // With no client of hers connected, the message is counted on a friends link as
        // offlinetotal 1, awaited before the chat closes.
        waitFor(() -> !server.store().find("friends", l -> l.getIntValue("offlinetotal") == 1).isEmpty());
        controller.pause().stop().destroy();

        // She now logs in on the device; the friend layout of the third tab exists only after the
        // tab is built, hence the wait.
        logIn(HER, "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.llBottomTabTab3).performClick();
        waitFor(() -> main.findViewById(R.id.friend_layout) != null);
        ((TabLayout) main.findViewById(R.id.friend_layout)).getTabAt(1).select();
        RecyclerView strangers = child(main, FriendSmalltwoFragment.class).getView().findViewById(R.id.rv_list);
        waitFor(() -> strangers.getChildCount() == 1);
        View row = strangers.getChildAt(0);
        assertNotNull(findText(row, "大明"));
        assertEquals("1", ((TextView) row.findViewById(R.id.tvofflinemsgtotal)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvofflinemsgtotal).getVisibility());

        row.performClick();
        ChartActivity chat = next(main, ChartActivity.class);
        shows(chat, "明天见");
        // Opening the chat must clear the unread count and the stored offline message.
        waitFor(() -> server.store().find("friends", l -> l.getIntValue("offlinetotal") == 1).isEmpty());
        assertTrue(server.store().list("offlinemsgs").isEmpty());
    }

    @Test
    public void aGroupMessageReachesTheMembersOnlineAndWaitsForThoseOffline() throws Exception {
        register("13800000063", "小刚");
        long gid = call("/jim/addgroup", token, "groupName", "周末徒步").getLongValue("data");
        call("/jim/joingroup", tokenOf(HER, "pw"), "gid", "" + gid);
        call("/jim/joingroup", tokenOf("13800000063", "pw"), "gid", "" + gid);
        ImClient her = new ImClient(HER, "pw");

        // The group chat gets the group as JSON with id and name, and joining posts 大明加入群聊! to the
        // list.
        ChartActivity chat = open("", "{\"id\":" + gid + ",\"groupName\":\"周末徒步\"}").get();
        shows(chat, "大明加入群聊!");
        assertEquals("周末徒步", text(chat, R.id.chattitle));
        send(chat, "集合啦");
        JSONObject got = her.next(11).getJSONObject("data");
        assertEquals(1, got.getIntValue("chatType"));
        // Group content travels as text|sender name|0, and her answer in that form shows only its
        // text on the screen.
        assertEquals("集合啦|大明|0", got.getString("content"));
        her.send(11, "to", "", "msgType", 0, "chatType", 1, "group_id", "" + gid, "content", "收到|小红|0");
        shows(chat, "收到");

        ImClient offline = new ImClient("13800000063", "pw");
        // Type 19 asks for the group's kept messages by page and group key; the type 20 answer
        // holds them under the group id in send order, so the offline member gets both.
        offline.send(19, "page", 0, "account", "13800000063", "groupKey", "" + gid);
        JSONArray kept = offline.next(20).getJSONObject("data").getJSONObject("groups").getJSONArray("" + gid);
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < kept.size(); i++) contents.add(kept.getJSONObject(i).getString("content"));
        assertEquals(List.of("集合啦|大明|0", "收到|小红|0"), contents);
    }

    @Test
    public void aPictureIsUploadedAndSentAsAnImageMessage() throws Exception {
        ImClient her = new ImClient(HER, "pw");
        ChartActivity chat = open(HER, "").get();
        shows(chat, "登录成功!");
        File picture = Places.picture(chat.getCacheDir(), "picked.png");
        chat.findViewById(R.id.chat_input).findViewWithTag("gallery").performClick();
        ShadowActivity shadow = shadowOf(chat);
        // The gallery button starts a picker for a result; the file returned here is uploaded and
        // sent with no further click, so her client receives msgType 1 whose content names the
        // upload.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, Places.picked(picture));

        JSONObject got = her.next(11).getJSONObject("data");
        assertEquals(1, got.getIntValue("msgType"));
        assertTrue(Places.downloaded(got.getString("content")).length > 0);
    }

    @Test
    public void anEmptyMessageIsNotSentAndASensitiveWordIsMaskedAndReported() throws Exception {
        server.addSensitiveWord("坏蛋");
        ChartActivity chat = open(HER, "").get();
        shows(chat, "登录成功!");
        // Masking needs the sensitive words the app keeps in preferences after login, so the test
        // waits for them first.
        waitFor(() -> DataKeeper.getRootSharedPreferences().getString("sensitiveword", "").contains("坏蛋"));
        // The empty send must produce nothing, which the single offline message checked below
        // bears out.
        send(chat, "");
        send(chat, "你是坏蛋");
        shows(chat, "你是xx");
        // The violation keeps the original text, while the message stored offline for her holds
        // the masked one.
        waitFor(() -> !server.store().list("violations").isEmpty() && !server.store().list("offlinemsgs").isEmpty());
        assertEquals("你是坏蛋", server.store().list("violations").get(0).getString("content"));
        assertEquals(1, server.store().list("offlinemsgs").size());
        assertEquals("你是xx", server.store().list("offlinemsgs").get(0).getString("content"));
    }

    @Test
    public void theShopButtonOffersThePartnersPlacesAndHandsTheChosenOneOnOrSaysHeHasNone() throws Exception {
        // Places.addPlace gives her one place; the receiver records each GOTOSHOPING broadcast the
        // chat sends.
        long fid = Places.addPlace(tokenOf(HER, "pw"), "小红农庄", "", 0, 1);
        List<Intent> handed = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handed.add(intent);
            }
        }, new IntentFilter("GOTOSHOPING"));
        ChartActivity chat = open(HER, "").get();
        shows(chat, "登录成功!");
        waitFor(() -> !callsPending());
        chat.findViewById(R.id.btuGoShop).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitFor(() -> handed.size() == 1);
        assertEquals("" + fid, handed.get(0).getStringExtra("fid"));
        assertTrue(chat.isFinishing());

        register("13800000063", "小刚");
        ChartActivity other = open("13800000063", "").get();
        shows(other, "登录成功!");
        waitFor(() -> !callsPending());
        other.findViewById(R.id.btuGoShop).performClick();
        // 小刚 has no place, so the button only shows a toast with his name.
        assertEquals("小刚还不是商家", ShadowToast.getTextOfLatestToast());
    }
}
