/*
 * Checks MainActivity's start-up work in the background. Two crash log files written under the
 * data root's log folder must be uploaded as records with their names and contents and then
 * deleted. The push alias must be set to the logged-in account.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import backend.BackendServer;
import zuo.biao.library.util.DataKeeper;

/** What MainActivity does on start: uploads the crash logs, sets the push alias of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBackgroundTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = backend();
    }

    @Test
    public void crashLogsAreUploadedOnceAndThePushAliasIsTheAccount() throws Exception {
        // MainActivity scans this folder; mkdirs is needed because the data root may have no log
        // folder yet.
        File dir = new File(DataKeeper.fileRootPath + "/log");
        dir.mkdirs();
        String[][] logs = {{"crash-1.log", "java.lang.NullPointerException\n\tat MainFragment\n"}, {"crash-2.log", "OutOfMemoryError\n"}};
        for (String[] log : logs) {
            try (FileWriter out = new FileWriter(new File(dir, log[0]))) {
                out.write(log[1]);
            }
        }
        loggedIn("13800000071", "pw");

        Robolectric.buildActivity(MainActivity.class).setup();
        // Both conditions share one wait, since the uploads and the alias can finish in either
        // order; the alias is read from the jpush shared preferences.
        waitFor(() -> server.store().list("logs").size() == 2
                && "13800000071".equals(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", null)));
        List<JSONObject> kept = server.store().list("logs");
        for (String[] log : logs) {
            assertTrue(kept.stream().anyMatch(l -> l.getString("name").equals(log[0]) && l.getString("content").equals(log[1])));
        }
        // The uploaded files are removed, so a later start finds nothing to send again.
        assertEquals(0, dir.listFiles().length);
    }
}
