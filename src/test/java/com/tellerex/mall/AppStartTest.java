/*
 * Walks through the first run end to end. It checks that the launcher is the login screen and logs
 * in the seeded user. It then waits until the home tab's hot-goods list holds at least one real
 * row before saving the screenshots.
 */
package com.tellerex.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.tellerex.mall.ui.activity.LoginActivity;
import com.tellerex.mall.uiModify.activity.ModifyMainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher inside MApplication, a seeded user logs in, the home tab fills
 * from the server. Saves target/start-login.png and target/start-home.png (the README's start command).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void launchLogInAndSeeTheHomeTab() throws Exception {
        Activity login = AppDriver.launchApp();
        assertEquals(LoginActivity.class, login.getClass());
        AppDriver.savePng(login, "start-login");
        // This login screen is closed because AppDriver.login launches a fresh one.
        login.finish();

        final Activity main = AppDriver.login(AppDriver.PHONE, AppDriver.PASSWORD);
        assertEquals(ModifyMainActivity.class, main.getClass());
        final ListView hotGoods = (ListView) main.findViewById(R.id.hot_goods_list);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Header and footer views count in the adapter, so only a larger count means rows
                // arrived from the server.
                return hotGoods.getAdapter() != null && hotGoods.getAdapter().getCount()
                        > hotGoods.getHeaderViewsCount() + hotGoods.getFooterViewsCount();
            }
        });
        // Gives images and later requests time before the screenshot; the assertion then checks
        // that the rows are still there.
        AppDriver.settle();
        AppDriver.savePng(main, "start-home");
        assertTrue(hotGoods.getAdapter().getCount() > hotGoods.getHeaderViewsCount() + hotGoods.getFooterViewsCount());
    }
}
