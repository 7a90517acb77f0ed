package com.tellerex.mall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.custom.ModifyRushBuyCountDownTimerView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helper: drives the app the way a user and Android do, against the stand-in server. */
public final class AppDriver {

    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    public static final String BASE = "http://www.shop.example/mobile/";
    private static final AtomicInteger USERS = new AtomicInteger();
    /** The screens this test started, so tearDown can stop what would outlive the test. */
    private static final List<Activity> STARTED = new ArrayList<Activity>();

    private AppDriver() {
    }

    /** Starts the server if needed and forgets the Application that an earlier test cached. */
    public static void setUp() throws Exception {
        StubServer.ensureRunning();
        Field instance = MApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Stops the countdown timers of the screens this test started: their threads would otherwise go
     * on posting into the next test's main looper.
     */
    public static void tearDown() {
        for (Activity activity : STARTED) {
            stopCountdowns(activity.getWindow().getDecorView());
        }
        STARTED.clear();
    }

    private static void stopCountdowns(View view) {
        if (view instanceof ModifyRushBuyCountDownTimerView) {
            ((ModifyRushBuyCountDownTimerView) view).stop();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stopCountdowns(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper until condition holds, while request threads work; fails after 15 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for a toast with this text, then forgets it, so the next wait needs a new toast. */
    public static void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ShadowToast.reset();
    }

    /** Lets pending requests finish and the main looper run dry. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The launcher activity of the manifest, started as Android starts it. */
    public static Activity launchApp() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull(info);
        try {
            Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            return started(Robolectric.buildActivity(cls, main).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that from asked for last (as Android would), or fails when none was asked for. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return started(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity started(Activity activity) {
        STARTED.add(activity);
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Logs in from the launcher screen and returns the screen the app opens after it. */
    public static Activity login(String phone, String password) throws Exception {
        final Activity login = launchApp();
        type(login, R.id.login_name_et, phone);
        type(login, R.id.login_pwd_et, password);
        click(login, R.id.login_submit_btn);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(login);
    }

    /** Posts form fields (name, value, name, value...) to BASE + "index.php?" + query; returns the body. */
    public static String post(String query, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + "index.php?" + query).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
        }
        return reply.toString("UTF-8");
    }

    /** Registers a new active user on the server (password PASSWORD) and returns its phone number. */
    public static String newUser() throws Exception {
        String phone = String.format("155%04d%04d", (int) (System.nanoTime() % 10000), USERS.incrementAndGet());
        String reply = post("act=login&op=address_register", "phone", phone, "username", "测试用户",
                "password", PASSWORD, "password_confirm", PASSWORD, "invite_code", "888888",
                "store_name", "测试酒行", "prov_code", "广东省", "city_code", "广州市", "area_code", "天河区",
                "address_detail", "测试路1号", "client", "android");
        assertTrue(reply, reply.contains("\"code\":200"));
        return phone;
    }

    /**
     * Signs the user in for the day on the server, so the home tab's own sign-in, which runs after
     * its countdown, changes no points and shows no toast during a test about something else.
     */
    public static void signInForToday(String phone) throws Exception {
        String login = post("act=login", "username", phone, "password", PASSWORD, "client", "android");
        post("act=home&op=sign", "key", new JSONObject(login).getJSONObject("datas").getString("key"));
    }

    /** Draws the activity's window into target/<name>.png. */
    public static void savePng(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
