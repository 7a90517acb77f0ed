package com.tellerex.mall;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that drive the app: the server runs, and no screen of a test outlives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startApp() throws Exception {
        AppDriver.setUp();
    }

    @After
    public void stopApp() {
        AppDriver.tearDown();
    }
}
