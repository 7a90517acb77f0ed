/*
 * Runs each account job end to end through the real screens: log in, bind an invite code,
 * register, reset and change the password, log out, change the profile, check for an update and
 * bind the push id. The screens talk to the local server that AppTest starts. Each test types and
 * clicks through AppDriver, then checks both the app's saved preferences and the server's own
 * records. Those records are read by reflection from the server's Store class, loaded by the
 * system class loader. Dialogs, wheels, album and crop results, and started services are played by
 * the helpers at the end, because Robolectric does not run them itself.
 */
package com.tellerex.mall.jobs;

import static com.tellerex.mall.AppDriver.PASSWORD;
import static com.tellerex.mall.AppDriver.click;
import static com.tellerex.mall.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.leo.base.util.LSharePreference;
import com.tellerex.mall.AppDriver;
import com.tellerex.mall.AppTest;
import com.tellerex.mall.R;
import com.tellerex.mall.service.MyPushService;
import com.tellerex.mall.ui.activity.LoginActivity;
import com.tellerex.mall.ui.activity.ReadMeActivity;
import com.tellerex.mall.uiModify.activity.ModifyMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs 1-6, 40-44, 53 and 54 of notes/jobs.md, from the launcher, then the rules they rest on. */
public class AccountJobsTest extends AppTest {

    // ------------------------------------------------------------------ one test a job

    @Test
    public void job1_logInStoresTheKeyAndProfile() throws Exception {
        // AppDriver.login goes through the launcher and returns the screen opened after a
        // successful login.
        Activity main = AppDriver.login(AppDriver.PHONE, PASSWORD);
        assertEquals(ModifyMainActivity.class, main.getClass());
        assertEquals(AppDriver.BASE, sp("server_url"));
        assertEquals("1", sp("user_id"));
        assertEquals("张三", sp("display_name"));
        assertEquals("广州市", sp("city"));
        // After login the stored password is empty, so only the key and the profile stay on the
        // device.
        assertEquals("", sp("upwd"));
        // expired_time is in seconds, so it is compared with the current time divided by 1000.
        assertTrue(Long.parseLong(sp("expired_time")) > System.currentTimeMillis() / 1000);
        // The saved key has to be accepted by a keyed request to the server, not just be stored.
        assertTrue(AppDriver.post("act=member_info", "key", sp("login_key")).contains("\"code\":200"));
    }

    @Test
    public void job2_anUnactiveUserBindsAnInviteCodeThenLogsIn() throws Exception {
        // A fresh 11-digit number each run, so registrations never collide with earlier users.
        String phone = phone("156");
        // Registers through the server's address_register call with no invite code, which leaves
        // the account unactivated.
        AppDriver.post("act=login&op=address_register", "phone", phone, "username", "王五", "password", PASSWORD,
                "password_confirm", PASSWORD, "store_name", "王五酒行", "address_detail", "中山路1号");
        Activity login = AppDriver.launchApp();
        type(login, R.id.login_name_et, phone);
        type(login, R.id.login_pwd_et, PASSWORD);
        click(login, R.id.login_submit_btn);
        // Logging in to the unactivated account shows this toast and opens the invite-code dialog.
        AppDriver.waitToast("该账号未绑定邀请码  请绑定后登陆");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = (EditText) dialog.findViewById(R.id.identify_pwd_et);
        // A wrong code is refused and the dialog stays open, so the same field can be retyped.
        code.setText("123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitToast("邀请码无效");
        code.setText("888888");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitToast("绑定邀请码成功  请重新登陆");
        // Once the code is bound the dialog closes and the server marks the user active, so the
        // same login screen can now log in.
        assertFalse(dialog.isShowing());
        assertEquals(true, server(phone, "active"));
        assertEquals(ModifyMainActivity.class, submit(login, phone, PASSWORD).getClass());
    }

    @Test
    public void job3_registerInThreeStepsThenLogIn() throws Exception {
        Activity reg = registerScreen();
        String phone = phone("157");
        stepOne(reg, "李四", phone, PASSWORD);

        // Step 2 begins: open the region picker and move the province wheel one row below its
        // middle.
        click(reg, R.id.et_reg_city);
        tapRow(latestDialog(), R.id.province_wheel, 1);
        confirm();
        // The shop-type row shows once the business areas have come: the user picks the region again.
        AppDriver.waitUntil(() -> {
            boolean shown = reg.findViewById(R.id.store_type_layout).getVisibility() == View.VISIBLE;
            if (!shown) {
                click(reg, R.id.et_reg_city);
                confirm();
            }
            return shown;
        });
        assertEquals("广东省广州市天河区", text(reg, R.id.et_reg_city));
        click(reg, R.id.et_reg_store_type);
        // Row 1 below the middle of the shop-type wheel; the server stores that choice as
        // storeType "2".
        tapRow(latestDialog(), R.id.store_type, 1);
        confirm();
        assertEquals("超市便利店", text(reg, R.id.et_reg_store_type));
        type(reg, R.id.et_reg_address, "体育西路2号");
        type(reg, R.id.et_reg_store_name, "李四烟酒店");
        // Leaves step 2; step 3 asks for the licence photo and the codes.
        click(reg, R.id.btn_reg_next);

        click(reg, R.id.tv_reg_upload);
        // The licence photo goes through the album and then the cropper before it is uploaded.
        pickFromAlbum(reg, true);
        AppDriver.waitToast("上传成功");
        type(reg, R.id.et_business_code, "91440101MA5");
        type(reg, R.id.et_invite_code, "888888");
        reg.findViewById(R.id.register_read_me_cb).performClick();
        // Once the agreement box is ticked on the last step, the next button reads as the finish
        // button.
        assertEquals("完成注册", text(reg, R.id.btn_reg_next));
        click(reg, R.id.btn_reg_next);
        AppDriver.waitToast("注册成功，请登录");
        assertEquals("2", server(phone, "storeType"));
        assertEquals("广东", server(phone, "province"));
        assertTrue(((String) server(phone, "licenceUrl")).contains("/upload/licence_"));

        // A successful registration opens a login screen with the new phone already filled in.
        Activity again = AppDriver.next(reg);
        assertEquals(phone, text(again, R.id.login_name_et));
        assertEquals(ModifyMainActivity.class, submit(again, phone, PASSWORD).getClass());
    }

    @Test
    public void job4_theAgreementOpensFromRegistration() throws Exception {
        Activity reg = registerScreen();
        click(reg, R.id.register_read_me_tv);
        Activity readMe = AppDriver.next(reg);
        assertEquals(ReadMeActivity.class, readMe.getClass());
        // The agreement screen shows its text from the start of the view.
        assertTrue(text(readMe, R.id.read_me_tv).startsWith("一起卖酒网用户协议"));
    }

    @Test
    public void job5_resetAForgottenPasswordBySmsCode() throws Exception {
        // newUser gives a registered, active account with the default password.
        String phone = AppDriver.newUser();
        Activity login = AppDriver.launchApp();
        click(login, R.id.login_reset_pwd_tv);
        Activity forget = AppDriver.next(login);
        type(forget, R.id.forget_phone_et, phone);
        click(forget, R.id.get_auth_code_btn);
        AppDriver.waitToast("短信已发送至您的手机中，请注意查收");
        // Reads the code the server generated for this phone straight from its Store class.
        String code = (String) storeClass().getMethod("smsCode", String.class).invoke(null, phone);
        // Makes a different six-digit code, wrapping at a million: for example 123455 becomes
        // 123456, and 999999 becomes 000000.
        type(forget, R.id.forget_auth_code_et, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(forget, R.id.forget_next_btn);
        AppDriver.waitToast("验证码验证失败");
        type(forget, R.id.forget_auth_code_et, code);
        click(forget, R.id.forget_next_btn);
        // Only a correct code reveals the new-password panel on the same screen.
        AppDriver.waitUntil(() -> forget.findViewById(R.id.layout_forget_pwd_reset).getVisibility() == View.VISIBLE);
        type(forget, R.id.forget_new_pwd_et, "654321");
        type(forget, R.id.forget_confirm_pwd_et, "654321");
        click(forget, R.id.forget_next_btn);
        // The screen closes itself after the reset, and the new password must then log in.
        AppDriver.waitUntil(forget::isFinishing);
        assertEquals(ModifyMainActivity.class, AppDriver.login(phone, "654321").getClass());
    }

    @Test
    public void job6_logOutEndsTheKey() throws Exception {
        Activity main = AppDriver.login(AppDriver.newUser(), PASSWORD);
        // Kept so that the test can show afterwards that the server no longer honours this key.
        String key = sp("login_key");
        meTab(main);
        click(main, R.id.logout_btn);
        assertEquals(LoginActivity.class, AppDriver.next(main).getClass());
        assertTrue(main.isFinishing());
        // Logout clears the saved key and profile and opens the login screen.
        assertEquals("", sp("login_key"));
        assertEquals("", sp("display_name"));
        // Logout starts MyPushService, and that service must be run before the server reports the
        // old key as expired.
        runStartedService();
        AppDriver.waitUntil(() -> AppDriver.post("act=member_info", "key", key).contains("登录已失效"));
    }

    @Test
    public void job40_changeTheAvatarFromTheAlbum() throws Exception {
        String phone = AppDriver.newUser();
        Activity main = AppDriver.login(phone, PASSWORD);
        meTab(main);
        click(main, R.id.iv_set_user_head);
        // The avatar path uses the cropper, so the crop result is also played.
        pickFromAlbum(main, true);
        AppDriver.waitToast("更改头像成功");
        String url = sp("user_picture_url");
        // The saved picture URL must end with the path the server stored for this user and lie
        // under the avatar uploads.
        assertTrue(url, url.endsWith((String) server(phone, "avatar")) && url.contains("/upload/avatar_"));
    }

    @Test
    public void job41_uploadTheLicencePhoto() throws Exception {
        String phone = AppDriver.newUser();
        Activity personal = personalInfo(phone);
        click(personal, R.id.me_photo);
        // The licence path from personal info skips the cropper.
        pickFromAlbum(personal, false);
        AppDriver.waitToast("上传营业证照片成功");
        assertTrue(((String) server(phone, "licenceUrl")).contains("/upload/licence_"));
    }

    @Test
    public void job42_changeTheDisplayName() throws Exception {
        String phone = AppDriver.newUser();
        Activity personal = personalInfo(phone);
        click(personal, R.id.me_info);
        Activity edit = AppDriver.next(personal);
        type(edit, R.id.user_name_et, "赵六六");
        click(edit, R.id.submit_btn);
        AppDriver.waitUntil(edit::isFinishing);
        // The success toast is checked only once the edit screen has closed, because it shows as
        // the screen finishes.
        assertEquals("修改个人信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("赵六六", server(phone, "displayName"));
        // main is the screen that personalInfo logged in to; the new name must also show on its 我的
        // tab.
        assertEquals("赵六六", text(main, R.id.me_user_name_txt));
    }

    @Test
    public void job43_changeThePassword() throws Exception {
        String phone = AppDriver.newUser();
        Activity personal = personalInfo(phone);
        click(personal, R.id.me_pwd);
        Activity edit = AppDriver.next(personal);
        // A wrong old password is checked by the server, which answers with this toast, and the
        // screen stays open.
        type(edit, R.id.et_input_old_pwd, "111111");
        type(edit, R.id.et_input_new_pwd, "654321");
        type(edit, R.id.et_input_new_pwd_again, "654321");
        click(edit, R.id.btn_confirm);
        AppDriver.waitToast("旧密码输入错误");
        type(edit, R.id.et_input_old_pwd, PASSWORD);
        click(edit, R.id.btn_confirm);
        AppDriver.waitUntil(edit::isFinishing);
        // Even after the change the password is not kept on the device.
        assertEquals("", sp("upwd"));
        assertEquals(ModifyMainActivity.class, AppDriver.login(phone, "654321").getClass());
    }

    @Test
    public void job44_changeTheDeliveryAddress() throws Exception {
        String phone = AppDriver.newUser();
        Activity personal = personalInfo(phone);
        click(personal, R.id.me_address);
        Activity edit = AppDriver.next(personal);
        // The form opens with the user's current region filled in.
        assertEquals("广东广州市天河区", text(edit, R.id.et_reg_city));
        click(edit, R.id.et_reg_city);
        // Moves the district wheel one row below the middle, which the asserts below expect to be
        // 越秀区.
        tapRow(latestDialog(), R.id.area_wheel, 1);
        confirm();
        type(edit, R.id.et_reg_address, "解放北路8号");
        click(edit, R.id.btn_submit);
        AppDriver.waitUntil(edit::isFinishing);
        // The change is saved both on the device and on the server.
        assertEquals("越秀区", sp("area"));
        assertEquals("解放北路8号", sp("detail_address"));
        assertEquals("越秀区", server(phone, "area"));
        assertEquals("解放北路8号", server(phone, "address"));
    }

    @Test
    public void job53_checkForANewVersionAndDownloadIt() throws Exception {
        Activity main = AppDriver.login(AppDriver.PHONE, PASSWORD);
        meTab(main);
        click(main, R.id.me_version);
        Activity version = AppDriver.next(main);
        // The update panel shows only after the version check returns a newer release.
        AppDriver.waitUntil(() -> version.findViewById(R.id.rl_has_update).getVisibility() == View.VISIBLE);
        assertEquals("发现新版本 1.1(12.6MB)", text(version, R.id.tv_has_new_version));
        click(version, R.id.btn_confirm);
        // The download saves what the server sent into the app's Download folder, yet ends with
        // the failure toast, and no installer screen is started.
        AppDriver.waitToast("安装包文件下载失败");
        File apk = new File(version.getExternalFilesDir("Download"), "mall_update.apk");
        assertEquals("placeholder for mall-1.1.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertNull(shadowOf(version).getNextStartedActivity());
    }

    @Test
    public void job54_pushIdIsBoundAfterLoginAndUnboundAtLogout() throws Exception {
        String phone = AppDriver.newUser();
        Activity login = AppDriver.launchApp();
        // Plays the push library's registration broadcast for this app's package, giving a
        // registration id before login.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .addCategory("com.tellerex.mall").putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "push-" + phone));
        Activity main = submit(login, phone, PASSWORD);
        // Login starts MyPushService to bind the registration id to the account, and the test runs
        // that service by hand.
        runStartedService();
        AppDriver.waitUntil(() -> ("push-" + phone).equals(server(phone, "deviceId")));
        meTab(main);
        click(main, R.id.logout_btn);
        runStartedService();
        // Logging out starts the service again, and this time the server's deviceId becomes empty.
        AppDriver.waitUntil(() -> "".equals(server(phone, "deviceId")));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void loginChecksItsFieldsThenShowsTheServersRefusal() throws Exception {
        Activity login = AppDriver.launchApp();
        click(login, R.id.login_submit_btn);
        // Empty fields are rejected locally, in order: account first, then password.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_name_et, AppDriver.PHONE);
        click(login, R.id.login_submit_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        AppDriver.settle();
        // No dialog has appeared and server_url is still unset, so the field checks stopped before
        // any request.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", sp("server_url"));
        type(login, R.id.login_pwd_et, "654321");
        click(login, R.id.login_submit_btn);
        // A wrong password reaches the server, whose refusal is shown, and the screen neither
        // closes nor saves a key.
        AppDriver.waitToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertEquals("", sp("login_key"));
    }

    @Test
    public void registrationChecksStepOneAndKeepsAnAccountWithoutInviteCodeForReview() throws Exception {
        Activity reg = registerScreen();
        String phone = phone("158");
        // The confirmation differs from the password, so step 1 stops at the mismatch check.
        stepOne(reg, "李", phone, "654321");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // With matching passwords, the one-character name fails the length check, and the form
        // stays on step 1.
        stepOne(reg, "李", phone, PASSWORD);
        assertEquals("用户名长度需在2到5个字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.layout_register_base).getVisibility());
        stepOne(reg, "李四", phone, PASSWORD);
        click(reg, R.id.et_reg_city);
        // Confirming the picker without moving a wheel takes the first region, which the server
        // later records as 北京市.
        confirm();
        type(reg, R.id.et_reg_address, "长安街1号");
        type(reg, R.id.et_reg_store_name, "李四酒行");
        click(reg, R.id.btn_reg_next);
        // The second tap is on step 3 with the agreement unticked, so only the reminder toast
        // appears.
        click(reg, R.id.btn_reg_next);
        assertEquals("请确认已阅读用户协议", ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.register_read_me_cb).performClick();
        click(reg, R.id.btn_reg_next);
        // With no invite code, finishing shows an alert instead of logging in, and confirming it
        // goes to the login screen while the account stays inactive.
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        confirm();
        assertEquals(LoginActivity.class, AppDriver.next(reg).getClass());
        assertEquals(false, server(phone, "active"));
        assertEquals("北京市", server(phone, "province"));
    }

    @Test
    public void profileFormsCheckTheirFieldsBeforeSending() throws Exception {
        Activity personal = personalInfo(AppDriver.PHONE);
        click(personal, R.id.me_info);
        Activity name = AppDriver.next(personal);
        // The name must be 2 to 5 characters: one character and six characters are both refused.
        for (String tooShortOrLong : new String[] {"赵", "一二三四五六"}) {
            type(name, R.id.user_name_et, tooShortOrLong);
            click(name, R.id.submit_btn);
            assertEquals("用户名长度需在2到5个字", ShadowToast.getTextOfLatestToast());
        }
        click(personal, R.id.me_pwd);
        Activity pwd = AppDriver.next(personal);
        // Each row is new password, repeat and expected toast: a mismatch, the same password as
        // the old one, and a five-character password.
        String[][] cases = {{"654321", "654320", "两次输入密码不一致"}, {PASSWORD, PASSWORD, "新密码不能与旧密码相同"},
            {"12345", "12345", "密码长度需在6到18位之间"}};
        type(pwd, R.id.et_input_old_pwd, PASSWORD);
        for (String[] c : cases) {
            type(pwd, R.id.et_input_new_pwd, c[0]);
            type(pwd, R.id.et_input_new_pwd_again, c[1]);
            click(pwd, R.id.btn_confirm);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        AppDriver.settle();
        // None of the refused forms closed or reached the server, so the stored name is unchanged.
        assertFalse(name.isFinishing() || pwd.isFinishing());
        assertEquals("张三", server(AppDriver.PHONE, "displayName"));
    }

    @Test
    public void aKeyPastTheExpiryTimeIsRefused() throws Exception {
        String phone = AppDriver.newUser();
        Activity personal = personalInfo(phone);
        // Looks up this login's session on the server by the saved key.
        Object session = ((Map<?, ?>) read(storeClass(), "sessions")).get(sp("login_key"));
        // The server's expiry for the key is the same expired_time the app stored at login.
        assertEquals(Long.parseLong(sp("expired_time")), read(session, "expires"));
        Field expires = session.getClass().getDeclaredField("expires");
        expires.setAccessible(true);
        // Moves the expiry one second into the past, so the server refuses the key while the app
        // still holds it.
        expires.setLong(session, System.currentTimeMillis() / 1000 - 1);
        click(personal, R.id.me_info);
        Activity name = AppDriver.next(personal);
        type(name, R.id.user_name_et, "钱七");
        click(name, R.id.submit_btn);
        AppDriver.waitToast("修改个人信息失败");
        // The refused edit leaves the default name that newUser gave the account.
        assertEquals("测试用户", server(phone, "displayName"));
        assertTrue(AppDriver.post("act=member_info", "key", sp("login_key")).contains("登录已失效"));
    }

    // ------------------------------------------------------------------ helpers

    private Activity main;

    /** Logs in, opens 我的 and its personal-info entry. */
    private Activity personalInfo(String phone) throws Exception {
        // Kept in the field so that a test can check the main screen after a sub-screen has
        // closed.
        main = AppDriver.login(phone, PASSWORD);
        meTab(main);
        click(main, R.id.me_info);
        return AppDriver.next(main);
    }

    /** Types the phone and password on the login screen and logs in; returns the screen it opens. */
    private static Activity submit(Activity login, String phone, String password) throws Exception {
        type(login, R.id.login_name_et, phone);
        type(login, R.id.login_pwd_et, password);
        click(login, R.id.login_submit_btn);
        // Waits until a successful login closes the login screen; on failure this wait does not
        // end in success.
        AppDriver.waitUntil(login::isFinishing);
        return AppDriver.next(login);
    }

    private static Activity registerScreen() {
        Activity login = AppDriver.launchApp();
        click(login, R.id.login_register_tv);
        return AppDriver.next(login);
    }

    /** Fills step 1 of registration (password, then its confirmation) and taps next. */
    private static void stepOne(Activity reg, String name, String phone, String confirm) {
        type(reg, R.id.et_reg_name, name);
        type(reg, R.id.et_reg_phone, phone);
        // The password is always PASSWORD, so passing a different confirm is how a mismatch is
        // tested.
        type(reg, R.id.et_reg_pwd, PASSWORD);
        type(reg, R.id.et_reg_pwd_confim, confirm);
        click(reg, R.id.btn_reg_next);
    }

    private static void meTab(Activity main) throws Exception {
        // The fifth tab is 我的; performClick returns true only when a click listener handled it.
        assertTrue(((ViewGroup) main.findViewById(R.id.mainTabBar)).getChildAt(4).performClick());
        AppDriver.settle();
    }

    private static String sp(String key) {
        // Reads the app's shared preferences, which the screens write at login, logout and on
        // profile changes.
        return LSharePreference.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String phone(String prefix) {
        // Prefix plus the last eight digits of nanoTime, zero padded: for example "156" and
        // 123456789012 give 15656789012.
        return prefix + String.format("%08d", System.nanoTime() % 100000000);
    }


    private static void idle() {
        // Runs everything already posted to the main looper, such as dialog creation and click
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        // Idles first so that a dialog opened by the last click exists before it is fetched.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the row rows below the middle one of a wheel in the dialog. */
    private static void tapRow(AlertDialog dialog, int wheelId, int rows) {
        ViewGroup wheel = (ViewGroup) dialog.findViewById(wheelId);
        // The midpoint of the child that many rows below the middle one, using the first child's
        // height: with 5 children, rows 1 and a height of 40 it is (2 + 1 + 0.5) * 40 = 140,
        // inside child 3.
        float y = (wheel.getChildCount() / 2 + rows + 0.5f) * wheel.getChildAt(0).getLayoutParams().height;
        // A down then an up at the same point counts as a tap on that row.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Chooses the album in the photo dialog, answers with a picture and, when asked, plays the cropper. */
    private static void pickFromAlbum(Activity host, boolean cropped) throws Exception {
        // In the photo dialog the negative button is the album choice.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity shadow = shadowOf(host);
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File picture = File.createTempFile("album", ".png");
        writeImage(picture);
        // Answers the album request as if the user had picked the PNG.
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        if (cropped) {
            Intent crop = shadow.getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            // The app reads the cropped picture from the EXTRA_OUTPUT file it named, so the image
            // must be written there before the crop result is delivered.
            writeImage(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        }
    }

    private static void writeImage(File file) throws Exception {
        // The crop output folder may not exist yet.
        file.getParentFile().mkdirs();
        // Asserted because ImageIO.write returns false when it has no PNG writer.
        assertTrue(ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file));
    }

    /** Starts the service the app asked for, as Android would. */
    private static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        // Robolectric records a started service without running it, so the next recorded intent is
        // run by hand through onCreate and one onStartCommand.
        Robolectric.buildService(MyPushService.class, intent).create().startCommand(0, 1);
    }

    private static Class<?> storeClass() throws Exception {
        // The system class loader gives the same Store class that StubServer's server runs with,
        // not a copy inside Robolectric's sandbox.
        return ClassLoader.getSystemClassLoader().loadClass("mallserver.Store");
    }

    /** A field of the server's user with this phone, read from the stand-in server in this JVM. */
    private static Object server(String phone, String field) throws Exception {
        Method byPhone = storeClass().getDeclaredMethod("userByPhone", String.class);
        byPhone.setAccessible(true);
        return read(byPhone.invoke(null, phone), field);
    }

    /** A field of a server object, or a static one of a server class. */
    private static Object read(Object owner, String name) throws Exception {
        // A Class means a static field, and any other object means a field of that object.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // Reads while holding the Store class's monitor, so the read is ordered against any server
        // code that locks that class.
        synchronized (storeClass()) {
            return f.get(owner instanceof Class ? null : owner);
        }
    }
}
