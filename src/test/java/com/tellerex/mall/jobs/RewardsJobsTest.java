/*
 * Drives the app's reward screens the way a user would and checks each screen against JSON fetched
 * straight from the server with the same login key. meTab and open chain navigation: log in, pick
 * the fifth tab, click a view, take the activity it started. server prepends the stored login key
 * to the request and returns the reply's datas value; rows and waitRows count only data rows of a
 * list. Most tests read a server value first, wait until the screen shows it, and then check side
 * effects such as points spent on a draw. pick simulates a finger drag on a picker wheel and
 * advances the main looper until the wheel settles.
 */
package com.tellerex.mall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.leo.base.util.LSharePreference;
import com.tellerex.mall.AppDriver;
import com.tellerex.mall.AppTest;
import com.tellerex.mall.R;
import com.tellerex.mall.ui.activity.CoinMoneyActivity;
import com.tellerex.mall.ui.activity.LotteryActivity;
import com.tellerex.mall.ui.activity.NewHistoryGiftListActivity;
import com.tellerex.mall.ui.activity.UnionOrderDetaiActivity;
import com.tellerex.mall.ui.activity.WechatIntroduceActivity;
import com.tellerex.mall.ui.activity.WhiteBillActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 37 and 45–49: activity page, points, lottery, prize record, red packets, white bill. */
public class RewardsJobsTest extends AppTest {

    /** Logs in and selects the "我的" tab. */
    static Activity meTab(String phone) throws Exception {
        AppDriver.signInForToday(phone);
        Activity main = AppDriver.login(phone, AppDriver.PASSWORD);
        ((ViewGroup) main.findViewById(R.id.mainTabBar)).getChildAt(4).performClick();
        AppDriver.settle();
        return main;
    }

    /**
     * Clicks the view with this id on from and returns the activity that AppDriver.next reports as
     * started from it. Tests nest it for multi-step paths, for example open(open(meTab(..),
     * R.id.me_point), R.id.point_lotter).
     */
    static Activity open(Activity from, int id) {
        AppDriver.click(from, id);
        return AppDriver.next(from);
    }

    /** Data rows of a list, without the header and footer rows. */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // Lists with headers or footers wrap their adapter in a HeaderViewListAdapter, whose count
        // includes those rows. Unwrapping counts data rows only: one header, ten items and one
        // footer give a wrapped count of 12, and this returns 10. A list with no adapter gives 0.
        a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
        return a == null ? 0 : a.getCount();
    }

    /** The "加载更多" text of an XListView. */
    static View footer(ListView list) {
        // The footer is the last adapter position, built here by getView with no view to reuse.
        // Its first child is the view that job45 clicks and then waits to see hidden.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    static void waitRows(final ListView list, final int atLeast) throws Exception {
        // Waits for at least this many rows; callers assert exact counts afterwards.
        AppDriver.waitUntil(() -> rows(list) >= atLeast);
    }


    /** datas of a server reply to the logged-in user's request. */
    static Object server(Activity a, String query, String... fields) throws Exception {
        // Builds the flat name/value list: key, the login key, then the caller's pairs. server(a,
        // q, "pagenum", "0", "pagesize", "10") posts key, <login key>, pagenum, 0, pagesize, 10.
        // datas comes back as a JSONObject or a JSONArray depending on the query, so callers cast
        // it.
        String[] all = new String[fields.length + 2];
        all[0] = "key";
        all[1] = LSharePreference.getInstance(a).getString("login_key");
        System.arraycopy(fields, 0, all, 2, fields.length);
        return new JSONObject(AppDriver.post(query, all)).get("datas");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void job37_homeBannerOpensTheActivityPageWithTheKey() throws Exception {
        Activity main = AppDriver.login(AppDriver.PHONE, AppDriver.PASSWORD);
        // The banner is clicked only after it has become visible.
        AppDriver.waitUntil(() -> main.findViewById(R.id.index_html).getVisibility() == View.VISIBLE);
        Activity page = open(main, R.id.index_html);
        assertEquals(WechatIntroduceActivity.class, page.getClass());
        // The expected URL carries the page's stored login key as token plus client_type=android.
        // The WebView shadow records the last URL that was loaded.
        String url = AppDriver.BASE + "index.php?act=member_notice&op=article_html&article_id=1&token="
                + LSharePreference.getInstance(page).getString("login_key") + "&client_type=android";
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.introduce_webview)).getLastLoadedUrl());
        assertEquals("夏季订货节", text(page, R.id.title_txt));
    }

    @Test
    public void job45_pointsHistoryPagesAndExplainsPoints() throws Exception {
        Activity points = open(meTab(AppDriver.PHONE), R.id.me_point);
        ListView list = (ListView) points.findViewById(R.id.notice_list);
        // Takes the first page of ten point entries from the server; the list must show at least
        // that many rows before anything is compared.
        JSONArray logs = (JSONArray) server(points, "act=member_info&op=point_list", "pagenum", "0", "pagesize", "10");
        waitRows(list, logs.length());
        // Child 1 is read because child 0 is the list's header, so the first data row should show
        // the first entry's reason.
        assertEquals(logs.getJSONObject(0).getString("reason"), ((TextView) list.getChildAt(1).findViewById(R.id.point_dec)).getText().toString());
        View more = footer(list);
        // The wait ends when the footer hides itself. After that the row count must still equal
        // the first page's length, so loading more added no rows.
        assertTrue(more.performClick());
        AppDriver.waitUntil(() -> more.getVisibility() == View.GONE);
        assertEquals(logs.length(), rows(list));
        assertEquals(CoinMoneyActivity.class, open(points, R.id.title_right).getClass());
    }

    @Test
    public void job46_aDrawCostsPointsOnTheServerAndShowsItsResult() throws Exception {
        Activity points = open(meTab("13700000000"), R.id.me_point);
        Activity lottery = open(points, R.id.point_lotter);
        assertEquals(LotteryActivity.class, lottery.getClass());
        // Each chance costs 100 points, and the label uses integer division: a balance of 250
        // shows "您有2次抽奖机会".
        int before = Integer.parseInt(((JSONObject) server(lottery, "act=member_info")).getString("point"));
        AppDriver.waitUntil(() -> text(lottery, R.id.lottery_num_textview).equals("您有" + before / 100 + "次抽奖机会"));
        // Clears earlier toasts so that the checks below see only toasts from this draw.
        ShadowToast.reset();
        // the server holds the draw reply past the laps: no result is shown until it arrives
        synchronized (ClassLoader.getSystemClassLoader().loadClass("mallserver.Store")) {
            AppDriver.click(lottery, R.id.start_lottery_button);
            // Pressing back in the middle of a draw must bring up the refusal toast instead of
            // finishing the screen. The toast is checked again after three seconds, and
            // isFinishing is checked after the block.
            AppDriver.click(lottery, R.id.title_left);
            assertEquals("抽奖中，请抽奖结束后退出", ShadowToast.getTextOfLatestToast());
            // Settles the app for three seconds of wall-clock time while the draw reply is still
            // held back. The toast must still be the refusal, so no result has been shown yet.
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
                AppDriver.settle();
            }
            assertEquals("抽奖中，请抽奖结束后退出", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(!lottery.isFinishing());
        AppDriver.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("抽奖结果："));
        // substring(5) drops the five-character prefix "抽奖结果：".
        String award = ShadowToast.getTextOfLatestToast().substring(5);
        // Only awards that end in 积分 add points: "50积分" gives 50, and any other award gives 0.
        int won = award.endsWith("积分") ? Integer.parseInt(award.replace("积分", "")) : 0;
        // With 250 points before the draw this expects 1 chance left instead of 2.
        assertEquals("您有" + (before / 100 - 1) + "次抽奖机会", text(lottery, R.id.lottery_num_textview));
        // Worked example: 250 points before the draw and an award of "50积分" leave 250 - 100 + 50 =
        // 200.
        assertEquals(before - 100 + won, Integer.parseInt(((JSONObject) server(lottery, "act=member_info")).getString("point")));
        JSONArray wins = ((JSONObject) server(lottery, "act=lottery&op=winner")).getJSONArray("winner_gift_list");
        // Any award other than the no-prize text must equal the first entry of the winner list.
        assertTrue(award.equals("谢谢参与") || award.equals(wins.getJSONObject(0).getString("lottery_gift")));
    }

    @Test
    public void job47_prizeRecordListsTheDraws() throws Exception {
        Activity record = open(meTab(AppDriver.PHONE), R.id.me_gift_record);
        JSONArray draws = ((JSONObject) server(record, "act=lottery&op=winner")).getJSONArray("winner_gift_list");
        ListView list = (ListView) record.findViewById(R.id.gift_record_list);
        waitRows(list, draws.length());
        // The record screen must show every draw the server lists, and there must be at least one.
        assertTrue(draws.length() > 0);
        assertEquals(draws.length(), rows(list));
    }

    @Test
    public void job48_redPacketsCurrentAndHistory() throws Exception {
        Activity packets = open(meTab(AppDriver.PHONE), R.id.me_red_paper_area);
        ListView list = (ListView) packets.findViewById(R.id.gift_list_view);
        // Expects exactly three current packets for this account and one on the history screen.
        waitRows(list, 3);
        assertEquals(3, rows(list));
        Activity history = open(packets, R.id.history_packet);
        assertEquals(NewHistoryGiftListActivity.class, history.getClass());
        ListView old = (ListView) history.findViewById(R.id.gift_list_view);
        waitRows(old, 1);
        assertEquals(1, rows(old));
        // The history screen has its own history_packet view, and it is hidden there.
        assertEquals(View.GONE, history.findViewById(R.id.history_packet).getVisibility());
    }

    @Test
    public void job49_whiteBillMonthsAndTheirOrders() throws Exception {
        Activity banner = open(meTab(AppDriver.PHONE), R.id.me_white);
        // Waits until the amount ends in 元, meaning the summary reply has been shown.
        AppDriver.waitUntil(() -> text(banner, R.id.white_bill).endsWith("元"));
        JSONObject sum = (JSONObject) server(banner, "act=blank_note&op=index");
        assertEquals(sum.getString("title_month"), text(banner, R.id.white_month));
        assertEquals(sum.getString("next_month_need_pay") + "元", text(banner, R.id.white_bill));
        Activity bill = open(banner, R.id.white_bill_layout);
        assertEquals(WhiteBillActivity.class, bill.getClass());
        ListView orders = (ListView) bill.findViewById(R.id.white_bill_list);
        waitRows(orders, 1);
        assertEquals(sum.getString("next_month_need_pay"), text(bill, R.id.white_money));

        // Last month comes from the device clock. In January, add(MONTH, -1) also moves YEAR back
        // by one.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        AppDriver.click(bill, R.id.title_right);
        Dialog picker = ShadowDialog.getLatestDialog();
        String[] shown = sum.getString("month_str").split("-");
        // Each wheel is dragged by the gap between the month shown and last month. If April is
        // shown and last month is March (index 2), the month wheel moves 4 - 1 - 2 = 1 item back.
        // If January is shown and last month is December, the year wheel moves 1 back and the
        // month wheel moves 0 - 11 = -11, which is eleven items forward.
        pick(picker.findViewById(R.id.wheel_view_date), Integer.parseInt(shown[0]) - last.get(Calendar.YEAR));
        pick(picker.findViewById(R.id.wheel_view_hour), Integer.parseInt(shown[1]) - 1 - last.get(Calendar.MONTH));
        assertTrue(picker.findViewById(R.id.choose_confirm).performClick());
        // The month is sent without zero padding, so April becomes "<year>-4".
        String month = last.get(Calendar.YEAR) + "-" + (last.get(Calendar.MONTH) + 1);
        JSONObject old = (JSONObject) server(bill, "act=blank_note&op=blank_note_list", "month", month);
        // The screen is done switching once its total equals total_need_pay from the server for
        // that month.
        AppDriver.waitUntil(() -> text(bill, R.id.white_money).equals(old.getString("total_need_pay")));
        assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月", text(bill, R.id.title_right));
        assertEquals(old.getJSONArray("order_list").length(), rows(orders));
        // Tapping the first order must pass its order_id and state "40" to the order detail
        // screen.
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        Activity detail = AppDriver.next(bill);
        assertEquals(UnionOrderDetaiActivity.class, detail.getClass());
        assertEquals(old.getJSONArray("order_list").getJSONObject(0).getString("order_id"), detail.getIntent().getStringExtra("order_id"));
        assertEquals("40", detail.getIntent().getStringExtra("state"));
    }

    @Test
    public void lotteryWithoutChancesDrawsNothing() throws Exception {
        Activity lottery = open(open(meTab("13600000000"), R.id.me_point), R.id.point_lotter);
        AppDriver.waitUntil(() -> text(lottery, R.id.lottery_num_textview).equals("您有0次抽奖机会"));
        String before = ((JSONObject) server(lottery, "act=member_info")).getString("point");
        AppDriver.click(lottery, R.id.start_lottery_button);
        // The refusal toast appears at the click itself. After settling, the point balance must be
        // unchanged, so nothing was deducted.
        assertEquals("您已经没有抽奖机会了~", ShadowToast.getTextOfLatestToast());
        AppDriver.settle();
        assertEquals(before, ((JSONObject) server(lottery, "act=member_info")).getString("point"));
    }

    @Test
    public void whiteBillOfAUserWithoutCreditOrders() throws Exception {
        Activity banner = open(meTab(AppDriver.newUser()), R.id.me_white);
        AppDriver.waitUntil(() -> text(banner, R.id.white_bill).endsWith("元"));
        // A new account shows 0 remaining credit with the info view visible, a 0.00 bill and no
        // orders.
        assertEquals("0", text(banner, R.id.white_left));
        assertEquals(View.VISIBLE, banner.findViewById(R.id.white_info).getVisibility());
        Activity bill = open(banner, R.id.white_bill_layout);
        AppDriver.waitUntil(() -> "0.00".equals(text(bill, R.id.white_money)));
        assertEquals(0, rows((ListView) bill.findViewById(R.id.white_bill_list)));
        String month = text(bill, R.id.title_right);
        AppDriver.click(bill, R.id.title_right);
        // Confirming the picker without moving its wheels must keep the same month and total.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.choose_confirm).performClick());
        AppDriver.settle();
        assertEquals(month, text(bill, R.id.title_right));
        assertEquals("0.00", text(bill, R.id.white_money));
    }

    /** Drags a picker wheel by a number of items (positive: back to earlier values) and lets it settle. */
    static void pick(View wheel, int items) throws Exception {
        // A zero drag sends no touch events at all.
        if (items == 0) {
            return;
        }
        // One item is 40 dp converted to pixels. At density 1.5 that is 60 px, so items = 2 moves
        // the pointer 120 px down.
        float step = 40 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Every event shares the down time t. The second move repeats the first position half a
        // second later, so the pointer rests before ACTION_UP instead of being released
        // mid-motion.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 10 + items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 10 + items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, 10 + items * step, 0));
        // A scratch 100×100 bitmap canvas. Each of the 20 steps advances the main looper by 100 ms
        // and draws the whole window, so posted callbacks and any work the wheel does while
        // drawing run for two simulated seconds.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            wheel.getRootView().draw(canvas);
        }
        // Gives the wheel a final 300 ms to finish before the caller reads values or confirms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }
}
