/*
 * Checks that the manifest's MApplication, once Robolectric has started it, is the LApplication
 * singleton and has set up the service URL, the speech utility and the image loader. The second
 * test shows that the URL is read from the saved server_url preference on each onCreate.
 */
package com.tellerex.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.iflytek.cloud.SpeechUtility;
import com.leo.base.application.LApplication;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.ui.MApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application named in the manifest starts and sets up what the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startsWithTheBuiltInServiceUrl() {
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        assertSame(app, LApplication.getInstance());
        assertEquals("http://www.shop.example/mobile/", app.getAppServiceUrl());
        assertNotNull(SpeechUtility.getUtility());
        assertNotNull(app.getImageLoader());
    }

    @Test
    public void aSavedServerAddressOverridesTheBuiltInOne() {
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        LSharePreference.getInstance(app).setString("server_url", "http://www.mall.example/mobile/");
        // onCreate is called again so that it re-reads preferences after the test has written the
        // saved address.
        app.onCreate();
        assertEquals("http://www.mall.example/mobile/", app.getAppServiceUrl());
    }
}
