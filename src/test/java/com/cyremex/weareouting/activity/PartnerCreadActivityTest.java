/*
 * Tests the partner card screen for a logged-in user who has no card yet. Opening the screen shows
 * a dialog saying no label is filled in, and saving with an empty label is refused in a dialog.
 * The first save stores one partners record; reopening loads it back, so the second save edits
 * that same record. Option fields are set through their dialogs by list position, and the screen
 * finishes only after 确定 on the success dialog.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The partner card: added on first save, edited on the next, an empty label refused. */
@RunWith(RobolectricTestRunner.class)
public class PartnerCreadActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
        loggedIn("13800000041", "pw");
    }

    /** Picks the item from the option dialog the view opens. */
    private static void pick(PartnerCreadActivity screen, int id, int item) {
        // The item is clicked at position item with id item, so callers pass the list index; for
        // example, index 1 on tvrole is stored as 工程师.
        screen.findViewById(id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    }

    /** Taps 确定 on the latest dialog. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theCardIsAddedThenEditedAndAnEmptyLabelIsRefused() throws Exception {
        PartnerCreadActivity screen = Robolectric.buildActivity(PartnerCreadActivity.class).setup().get();
        // The empty-card notice appears after a load, so it is awaited.
        waitFor(() -> "您还没有填写社交标签".equals(dialogText()));
        screen.findViewById(R.id.tvaddpartner).performClick();
        assertEquals("合伙人标签不能为空", dialogText());

        type(screen, R.id.tvpartnerlable, "户外达人");
        pick(screen, R.id.tvrole, 1);
        pick(screen, R.id.tvmoney, 0);
        pick(screen, R.id.tvpaytime, 2);
        type(screen, R.id.partner_content, "周末带队");
        screen.findViewById(R.id.tvaddpartner).performClick();
        waitFor(() -> "成功添加社交信息".equals(dialogText()));
        // The screen stays open until the success dialog is confirmed.
        assertFalse(screen.isFinishing());
        confirm();
        waitFor(screen::isFinishing);
        JSONObject card = server.store().list("partners").get(0);
        // Picks 1, 0 and 2 are stored as 工程师, 户外运动 and 创作.
        assertEquals("户外达人,工程师,户外运动,创作,周末带队", String.join(",", card.getString("partnerLable"),
                card.getString("playRole"), card.getString("investableMoney"), card.getString("investableTime"), card.getString("personalAdvantage")));

        PartnerCreadActivity again = Robolectric.buildActivity(PartnerCreadActivity.class).setup().get();
        // The reopened screen shows the stored role once the card has loaded, so the edit starts
        // from the saved values.
        waitFor(() -> "工程师".equals(text(again, R.id.tvrole)));
        type(again, R.id.tvpartnerlable, "摄影师");
        pick(again, R.id.tvrole, 3);
        again.findViewById(R.id.tvaddpartner).performClick();
        waitFor(() -> "成功修改社交信息".equals(dialogText()));
        confirm();
        waitFor(again::isFinishing);
        // The edit keeps a single partners record, and index 3 on tvrole stores 商人.
        assertEquals(1, server.store().list("partners").size());
        card = server.store().list("partners").get(0);
        assertEquals("摄影师 商人", card.getString("partnerLable") + " " + card.getString("playRole"));
    }
}
