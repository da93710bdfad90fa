/*
 * Checks the profile page's avatar upload and its nickname editing in NicenameActive. setUp logs a
 * user in, remembers the user's id, and waits for the page to show the account before any test
 * acts on it. The avatar test feeds a picked picture back to the page and waits for the stored
 * avatar id to change. The nickname test renames the user twice and then tries a third time with
 * an expired session.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** The newer profile page: avatar upload and nickname (NicenameActive). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private BackendServer server;
    private long uid;
    private UserInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = backend();
        loggedIn("13800000021", "pw");
        uid = server.store().userByAccount("13800000021").getLongValue("id");
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The account text appears only after the profile call returns, so waiting on it means the
        // page is loaded.
        waitFor(() -> "帐号:13800000021".equals(text(activity, R.id.tvaccount)));
    }

    @Test
    public void aPickedPictureIsUploadedAndBecomesTheAvatar() throws Exception {
        File picture = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 720 × 480 PNG is written to the cache so there is a real file for the picker
            // result to hand over.
            Bitmap.createBitmap(720, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.ivupimg).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker's own intent is sent back with RESULT_OK, which is how the page receives the
        // picked file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Places.picked(picture));

        // The stored avatar is 0 until the upload finishes and the user record is updated.
        waitFor(() -> server.store().get("users", uid).getLongValue("avatar") != 0);
        long avatar = server.store().get("users", uid).getLongValue("avatar");
        // The new avatar id must be downloadable, with a body of more than zero bytes.
        assertTrue(Places.downloaded(String.valueOf(avatar)).length > 0);
    }

    @Test
    public void theNicknameIsChangedTwiceButNotWhenEmptyOrRefused() throws Exception {
        for (String name : new String[]{"小明", "Ming Li"}) {
            activity.findViewById(R.id.iveditusernice).performClick();
            NicenameActive edit = next(activity, NicenameActive.class);
            EditText input = edit.findViewById(R.id.etEditTextInfo);
            // An empty name is refused on the screen, with a toast, and the editor stays open.
            input.setText("");
            edit.findViewById(R.id.btSubmit).performClick();
            assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());

            input.setText(name);
            edit.findViewById(R.id.btSubmit).performClick();
            // After a save the profile page shows the new name, the editor closes and the store
            // holds the name.
            waitFor(() -> ("昵称:" + name).equals(text(activity, R.id.tvnicename)));
            assertTrue(edit.isFinishing());
            assertEquals(name, server.store().get("users", uid).getString("name"));
        }

        activity.findViewById(R.id.iveditusernice).performClick();
        NicenameActive refused = next(activity, NicenameActive.class);
        ((EditText) refused.findViewById(R.id.etEditTextInfo)).setText("小红");
        // With the session expired, the server refuses the rename, so the editor stays open and
        // the name stays "Ming Li".
        expireSession();
        refused.findViewById(R.id.btSubmit).performClick();
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertEquals("Ming Li", server.store().get("users", uid).getString("name"));
    }
}
