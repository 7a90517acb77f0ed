/*
 * Robolectric tests that drive the app's store chat and micro-shop screens by taps, typing and
 * touch events, then check each screen against what the backend reports for the same user. Chat
 * tests start from openChat, which sends messages from a new user and opens the first
 * conversation. Micro-shop tests open the shop page from the me tab and read orders and goods
 * straight from the shop API through shopApi, using the URL and login key the app stored. act
 * builds on detail: it opens a tile's first order, presses the main button and reads the order's
 * status back. Chat polling is moved forward by idling the main looper, so each test sends its
 * messages before idling.
 */
package com.tellerex.mall.jobs;

import static com.tellerex.mall.jobs.RewardsJobsTest.meTab;
import static com.tellerex.mall.jobs.RewardsJobsTest.open;
import static com.tellerex.mall.jobs.RewardsJobsTest.rows;
import static com.tellerex.mall.jobs.RewardsJobsTest.server;
import static com.tellerex.mall.jobs.RewardsJobsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.leo.base.util.LSharePreference;
import com.tellerex.mall.AppDriver;
import com.tellerex.mall.AppTest;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.MsgBean;
import com.tellerex.mall.bean.WechatSellBean;
import com.tellerex.mall.ui.activity.ChartActivity;
import com.tellerex.mall.ui.activity.ImagePagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 36 (chat with a store) and 50–52 (micro-shop). */
public class ChatShopJobsTest extends AppTest {

    static JSONArray messages(Activity a) throws Exception {
        // Asks for up to 50 messages of the conversation with store 1; the tests treat index 0 as
        // the newest, since job36 matches it with the last adapter row.
        return ((JSONObject) server(a, "act=talk_msg&op=msg_get", "store_id", "1", "pagesize", "50")).getJSONArray("list");
    }

    /** A new user who wrote to store 1 from another phone (each text gets the store's reply) opens that conversation. */
    static Activity openChat(String... texts) throws Exception {
        // A brand-new user has no earlier messages, so the seeded texts and their replies are the
        // whole conversation, which the row counts below depend on.
        Activity main = meTab(AppDriver.newUser());
        for (String text : texts) {
            // The texts are sent before the session list opens, so the list loads them on its
            // first fetch.
            server(main, "act=talk_msg&op=msg_add", "store_id", "1", "msg", text);
        }
        Activity sessions = open(main, R.id.title_right_conv);
        ListView list = (ListView) sessions.findViewById(R.id.chart_store_list_view);
        waitRows(list, 1);
        // Adapter position 1 is the first data row, past the header at 0; its last-message text
        // must match the newest entry of the server's session list.
        assertEquals(((JSONObject) server(main, "act=talk_msg&op=mytalk_msg")).getJSONArray("message_list").getJSONObject(0)
                .getString("message"), ((TextView) list.getChildAt(1).findViewById(R.id.chat_list_item_las_msg)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity chat = AppDriver.next(sessions);
        assertEquals(ChartActivity.class, chat.getClass());
        // Each text adds two messages, itself and the store's reply, but the first page shows at
        // most 10: one text waits for 2 rows, and six texts (12 messages) wait for only 10.
        waitRows((ListView) chat.findViewById(R.id.credit_list_view), Math.min(10, 2 * texts.length));
        return chat;
    }

    @Test
    public void job36_chatWithAStore() throws Exception {
        Activity chat = openChat("在吗");
        ListView talk = (ListView) chat.findViewById(R.id.credit_list_view);

        // One seeded text plus its reply gives 2 rows, so sending a second text and getting its
        // reply makes 4; server index 1 is the sent text, just below the reply at 0.
        AppDriver.type(chat, R.id.messageEditText, "有货吗");
        AppDriver.click(chat, R.id.sendButton);
        AppDriver.waitToast("发送成功");
        waitRows(talk, 4);
        assertEquals("有货吗", messages(chat).getJSONObject(1).getString("msg_content"));

        // This message comes from outside the screen, so only the screen's poll can show it; ten
        // seconds of looper time lets the poll run.
        server(chat, "act=talk_msg&op=msg_add", "store_id", "1", "msg", "再问一下");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitRows(talk, 5);
        // the poll's new reply goes below the shown messages, and polling goes on after a pause
        assertEquals(messages(chat).getJSONObject(0).getString("msgid"), ((MsgBean) talk.getAdapter().getItem(5)).msgid);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        server(chat, "act=talk_msg&op=msg_add", "store_id", "1", "msg", "还在吗");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitRows(talk, 6);

        View box = chat.findViewById(R.id.messageEditText);
        // The text box gets focus before the image buttons are tapped, and the shadow is told as
        // well so getCurrentFocus returns it.
        assertTrue(box.requestFocus());
        shadowOf(chat).setCurrentFocus(box); // Robolectric's getCurrentFocus() reads only this
        AppDriver.click(chat, R.id.send_img_btn);
        AppDriver.click(chat, R.id.select_img);
        // An 8x8 PNG is written to a temp file so the Uri sent back to the screen points at a
        // readable image.
        File photo = File.createTempFile("album", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The intent the screen started for picking an image is answered with RESULT_OK and the
        // file Uri, which reaches the screen's onActivityResult.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        waitRows(talk, 10); // the whole conversation again, as after sending text
        // Five sends each with a reply: the two texts, the two outside messages and the image, so
        // 10 messages in all, which also fills the first page.
        assertEquals(10, messages(chat).length());
        JSONObject image = messages(chat).getJSONObject(1);
        assertEquals("", image.getString("msg_content"));
        // With 10 data rows at positions 1 to 10, at is 8; position at + 1 = 9 is the
        // second-to-last row, the image, which matches server index 1 just before the reply.
        int at = rows(talk) - 2;
        assertEquals(image.getString("picture_url"), ((MsgBean) talk.getAdapter().getItem(at + 1)).picture_url);
        // The row is built with getView so its click listener is there whatever rows the list has
        // laid out; the tap must start the image viewer with the picture URL.
        talk.getAdapter().getView(at + 1, null, talk).findViewById(R.id.textTextView_layout).performClick();
        Activity viewer = AppDriver.next(chat);
        assertEquals(ImagePagerActivity.class, viewer.getClass());
        assertEquals(image.getString("picture_url"), viewer.getIntent().getStringExtra("chart_big_img"));
    }

    @Test
    public void job50_applyForAMicroShop() throws Exception {
        // A new user has no shop yet, so the page shows the apply view instead of the dashboard.
        Activity shop = open(meTab(AppDriver.newUser()), R.id.me_wechat);
        AppDriver.waitUntil(() -> shop.findViewById(R.id.definedview).getVisibility() == View.VISIBLE);
        assertTrue(shop.findViewById(R.id.open_wechat_store).performClick());
        AppDriver.waitToast("申请成功，请等待审核");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.wechat_empty).getVisibility());
        // The server's own record of the application is read back instead of trusting only the
        // toast.
        assertEquals("2", ((JSONObject) server(shop, "act=weichat&op=applied")).getString("status"));
    }

    /** POSTs key (and orderId) to the micro-shop API of the logged-in user; returns datas. */
    static Object shopApi(Activity a, String path, String orderId) throws Exception {
        LSharePreference sp = LSharePreference.getInstance(a);
        // The base URL and login key come from the app's shared preferences, so this only works
        // once a login has stored them.
        HttpURLConnection c = (HttpURLConnection) new URL(sp.getString("wechat_url") + "index.php/Api/" + path).openConnection();
        c.setDoOutput(true);
        // orderId is always part of the body and is left empty for calls that take no order.
        c.getOutputStream().write(("key=" + sp.getString("login_key") + "&orderId=" + orderId).getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as one token; only the datas
            // member is returned, and the caller casts it to the type that endpoint gives.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).get("datas");
        }
    }

    /** Opens a dashboard tile's order list and its first order. */
    static Activity detail(Activity shop, int tile) throws Exception {
        Activity orders = open(shop, tile);
        ListView list = (ListView) orders.findViewById(R.id.wechat_order_list);
        waitRows(list, 1);
        // Position 1 is the first order, past the list's header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity detail = AppDriver.next(orders);
        String customer = ((JSONObject) shopApi(detail, "Order/order_detail", detail.getIntent().getStringExtra("order_id"))).getString("userName");
        // Waits until the screen shows the customer name the server gives for the order id in the
        // screen's intent, so the order is loaded before any button is used.
        AppDriver.waitUntil(() -> RewardsJobsTest.text(detail, R.id.wait_pay_name).equals(customer));
        return detail;
    }

    /** Opens the first order of a tile, taps the detail's main button and returns the order's new status. */
    static String act(Activity shop, int tile, String button) throws Exception {
        Activity detail = detail(shop, tile);
        Button positive = (Button) detail.findViewById(R.id.wechat_order_detail_positive);
        assertEquals(button, positive.getText().toString());
        // act runs several times in one test, so earlier toasts are cleared and the success toast
        // can't match a leftover from a previous order.
        ShadowToast.reset();
        positive.performClick();
        AppDriver.waitToast("操作成功");
        // A successful action closes the detail screen; the status is then read from the server,
        // not from the screen.
        assertTrue(detail.isFinishing());
        return ((JSONObject) shopApi(detail, "Order/order_detail", detail.getIntent().getStringExtra("order_id"))).getString("orderStatus");
    }

    @Test
    public void job51_microShopOrdersByStatus() throws Exception {
        Activity shop = open(meTab("13700000000"), R.id.me_wechat);
        JSONObject counts = (JSONObject) shopApi(shop, "Myshop", "");
        // Waiting on one count to match is enough to know the dashboard has loaded before the
        // other figures and the title are compared.
        AppDriver.waitUntil(() -> RewardsJobsTest.text(shop, R.id.wechat_send).equals(counts.getString("delivery_orders")));
        assertEquals(counts.getString("today_orders"), RewardsJobsTest.text(shop, R.id.wechat_today_order_num));
        assertEquals("我的微店-王五的微店", RewardsJobsTest.text(shop, R.id.title_txt));
        Activity today = open(shop, R.id.wechat_today_order_num_layout);
        // The today list must hold as many rows as the dashboard's today_orders figure.
        waitRows((ListView) today.findViewById(R.id.wechat_order_list), counts.getInt("today_orders"));
        // Each tile's first order must show the named button, and the status after pressing it is
        // compared with the expected one.
        assertEquals("会员确认收货", act(shop, R.id.wechat_send_layout, "发货"));
        assertEquals("已完成", act(shop, R.id.wechat_wait_close_layout, "确认收货"));
        assertEquals("取消", act(shop, R.id.wechat_wait_pay_layout, "取消订单"));
        assertEquals("已退款", act(shop, R.id.wechat_pay_back_ing_layout, "确认退款"));
    }

    @Test
    public void job52_goodsOnSaleSortedAndPaged() throws Exception {
        Activity shop = open(meTab("13700000000"), R.id.me_wechat);
        Activity selling = open(shop, R.id.wechat_selling_layout);
        ListView list = (ListView) selling.findViewById(R.id.wechat_selling_list_view);
        // The server's goods list is fetched straight from the API, and its length is the row
        // count the screen must reach.
        JSONArray goods = ((JSONObject) shopApi(selling, "goods/goods_list", "")).getJSONArray("goods_list");
        waitRows(list, goods.length());
        AppDriver.click(selling, R.id.price_collections);
        // The first tap on the price header sorts rising and the second falling; comparing the
        // first two rows shows the direction, and the row count stays the same.
        AppDriver.waitUntil(() -> price(list, 0) < price(list, 1));
        AppDriver.click(selling, R.id.price_collections);
        AppDriver.waitUntil(() -> price(list, 0) > price(list, 1));
        assertEquals(goods.length(), rows(list));
        ShadowToast.reset();
        // The footer asks for the next page; with every item already shown the screen toasts that
        // there is no more, and the count doesn't change.
        RewardsJobsTest.footer(list).performClick();
        AppDriver.waitToast("已经没有更多了");
        assertEquals(goods.length(), rows(list));
    }

    static double price(ListView list, int row) {
        // row is a data index, so 1 is added to skip the header; shopPrice is held as text and
        // parsed for comparison.
        return Double.parseDouble(((WechatSellBean) list.getAdapter().getItem(row + 1)).shopPrice);
    }

    @Test
    public void chatRefusesEmptyTextAndAQuietPollChangesNothing() throws Exception {
        Activity chat = openChat("在吗");
        ListView talk = (ListView) chat.findViewById(R.id.credit_list_view);
        // Text of only spaces counts as empty: the send is refused with a toast and nothing
        // reaches the server.
        AppDriver.type(chat, R.id.messageEditText, "  ");
        AppDriver.click(chat, R.id.sendButton);
        assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
        // After ten seconds of idle polling with nothing new, the one seeded text and its reply
        // are still the only 2 rows and 2 server messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppDriver.settle();
        assertEquals(2, rows(talk));
        assertEquals(2, messages(chat).length());
    }

    @Test
    public void microShopStatusByApproval() throws Exception {
        // An account whose application is still pending sees the empty view while the main page
        // stays hidden.
        Activity review = open(meTab("13600000000"), R.id.me_wechat);
        AppDriver.waitUntil(() -> review.findViewById(R.id.wechat_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, review.findViewById(R.id.wechat_main_page).getVisibility());
        Activity shop = open(meTab(AppDriver.newUser()), R.id.me_wechat);
        AppDriver.waitUntil(() -> shop.findViewById(R.id.definedview).getVisibility() == View.VISIBLE);
        // The screen still shows the apply view, but the server already holds an application, so
        // the tap is refused as a repeat and the empty view is shown.
        server(shop, "act=weichat&op=askfor"); // applied meanwhile from another phone
        assertTrue(shop.findViewById(R.id.open_wechat_store).performClick());
        AppDriver.waitToast("您已申请，请勿重复申请");
        assertEquals(View.VISIBLE, shop.findViewById(R.id.wechat_empty).getVisibility());
    }

    @Test
    public void microShopActionOnAnOrderChangedElsewhereIsRefused() throws Exception {
        Activity detail = detail(open(meTab("13700000000"), R.id.me_wechat), R.id.wechat_send_layout);
        // The order is cancelled through the API after the detail screen loaded it, so the
        // screen's button acts on a status that is out of date.
        shopApi(detail, "Order/order_cancel", detail.getIntent().getStringExtra("order_id")); // by the shop's other phone
        AppDriver.click(detail, R.id.wechat_order_detail_positive);
        AppDriver.waitToast("订单当前状态为取消，不能进行此操作");
        // A refused action keeps the detail screen open, unlike a success in act.
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void chatPullDownAddsTheOlderPageOnce() throws Exception {
        Activity chat = openChat("1", "2", "3", "4", "5", "6");
        ListView talk = (ListView) chat.findViewById(R.id.credit_list_view);
        // The drag only loads older messages when the list is at its top.
        talk.setSelection(0);
        AppDriver.settle();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 10 and moves in 85 px steps to 60, 145, 230, 315 and 400
        // before lifting, a pull of 390 px.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 60; y <= 400; y += 85) { // the list takes the drag from the row after the first move
            talk.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
        // The first page showed 10 of the 12 messages; the older page adds the other 2, and after
        // settling there are still 12, so the page was added once and the oldest text, 1, is the
        // first data row.
        waitRows(talk, 12);
        AppDriver.settle();
        assertEquals(12, rows(talk));
        assertEquals("1", ((MsgBean) talk.getAdapter().getItem(1)).msg_content);
    }
}
