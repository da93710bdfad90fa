package com.cyremex.weareouting.base;

import com.cyremex.weareouting.TestSupport;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as the tests run it (robolectric.properties): after each test, before Robolectric clears the main queue, the
 * test's calls and chat sockets end, so that nothing they post reaches the next test.
 */
public class TestOutingApplication extends OutingApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            TestSupport.quiet();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
