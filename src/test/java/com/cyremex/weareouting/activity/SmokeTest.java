package com.cyremex.weareouting.activity;

import static org.junit.Assert.*;

import com.cyremex.weareouting.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void mainStarts() throws Exception {
        BackendServer b = TestBackend.get();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> true);
        assertNotNull(a.findViewById(com.cyremex.weareouting.R.id.flMainTabFragmentContainer));
    }
}
