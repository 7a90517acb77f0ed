/*
 * Robolectric tests that log in through the launcher and check the home, category, notice and 我的
 * tabs against the same data fetched straight from the server with the stored login key. home and
 * me bring the app to a loaded tab. datas and list go through reply, which puts the key in front
 * of every query. Tap checks come in two kinds: assertOpens and opened only read and use up the
 * intent the app started, so the tapping screen stays current for the next tap, while open really
 * starts the new screen and returns it. Row counts leave out header and footer views, and timed
 * behaviour is moved forward by idling the main looper, except for the back-key window.
 */
package com.tellerex.mall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextSwitcher;

import com.leo.base.util.LSharePreference;
import com.tellerex.mall.AppDriver;
import com.tellerex.mall.AppTest;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.bean.UnionGoodsBean;
import com.tellerex.mall.ui.activity.*;
import com.tellerex.mall.ui.activity.wechatStore.WeChatActivity;
import com.tellerex.mall.uiModify.activity.*;

import java.time.Duration;
import java.util.concurrent.Callable;

import net.sourceforge.zbar.android.CameraTest.CameraTestActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-14, 33-35, 38, 39 and 55: home, categories, search, notices and 我的, from the launcher on. */
public class HomeJobsTest extends AppTest {

    // ---------------------------------------------------------------- jobs

    @Test
    public void job7_homeShowsTheServersHomeDataAndEachEntryOpensItsScreen() throws Exception {
        Activity main = home(AppDriver.PHONE);
        // The homeinfo reply fetched here is what the whole home screen is checked against.
        JSONObject h = datas(main, "act=home&op=homeinfo");
        int[] titles = {R.id.wine_txt, R.id.grape_txt, R.id.beer_txt, R.id.more_txt, R.id.earn_txt, R.id.credit_txt,
                R.id.privious_txt, R.id.find_txt};
        // The eight icon titles follow index_ico_arr in order, one TextView per slot.
        for (int i = 0; i < 8; i++) {
            assertEquals(h.getJSONArray("index_ico_arr").getJSONObject(i).getString("title"), text(main, titles[i]));
        }
        TextSwitcher ticker = (TextSwitcher) main.findViewById(R.id.index_text_switcher);
        assertEquals(h.getJSONArray("article").getJSONObject(0).getString("article_title"),
                ((TextView) ticker.getCurrentView()).getText().toString());
        ListView hot = (ListView) main.findViewById(R.id.hot_goods_list);
        JSONArray recommend = h.getJSONArray("recommend");
        for (int i = 0; i < recommend.length(); i++) {
            // Hot goods start at adapter position 2, so recommend item i sits at position i + 2.
            assertEquals(recommend.getJSONObject(i).getString("goods_name"), ((OrderBean) hot.getItemAtPosition(i + 2)).goods_name);
        }
        assertEquals("(毛利率:14%)", ((TextView) hot.getAdapter().getView(2, null, hot).findViewById(R.id.wine_profit)).getText().toString());
        JSONObject roll = h.getJSONObject("roll_goods_arr");
        RecyclerView rollList = (RecyclerView) main.findViewById(R.id.roll_phone_goods);
        assertEquals(roll.getString("title"), text(main, R.id.roll_text));
        assertEquals(roll.getJSONArray("roll_goods").length(), rollList.getAdapter().getItemCount());
        // The ad pager gets one page dot for each ad entry.
        assertEquals(h.getJSONArray("ad").length(), ((ViewGroup) main.findViewById(R.id.home_adv_page_dot_layout)).getChildCount());
        for (int id : new int[] {R.id.url_test, R.id.index_new_seckill, R.id.index_html, R.id.act_layout}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // the counts: cart on the tab bar's badge, unread for 我的
        String cart = datas(main, "act=home&op=cart_num").getString("cart_num");
        // A cart count of 0 leaves the badge empty; any other count is shown as it is.
        AppDriver.waitUntil(() -> text(main, R.id.cart_num_flag).equals("0".equals(cart) ? "" : cart));
        String unread = unread(main);
        // unread has already waited for the home tab to put msgCount on the host's intent, so the
        // two can be compared directly.
        assertEquals(unread, main.getIntent().getStringExtra("msgCount"));

        // Each assertOpens only reads the started intent and uses it up, so main stays the current
        // screen and the next tap's intent is the next one in the queue.
        assertOpens(main, R.id.wine, ModifyClassifyListActivity.class, "gc_id", "34");
        assertOpens(main, R.id.earn, ModifyGoodsListActivity.class, "type", "index_new");
        assertOpens(main, R.id.credit, LotteryActivity.class, null, null);
        assertOpens(main, R.id.privious, FavoritesActivity.class, null, null);
        assertOpens(main, R.id.find, FindActivity.class, null, null);
        assertOpens(main, R.id.url_test, LimitedPromotionActivity.class, "type", "discount");
        assertOpens(main, R.id.index_new_seckill, NoticeDetailActivity.class, "notice_id", "3");
        assertTrue(assertOpens(main, R.id.index_html, WechatIntroduceActivity.class, "ac_title", "夏季订货节")
                .getStringExtra("url").endsWith("&token=" + key(main) + "&client_type=android"));
        assertOpens(main, R.id.index_act, ModifyCrazyActivity.class, "type", "seckill");
        assertOpens(main, R.id.index_act_crazy, ModifyGoodsListActivity.class, "type", "holiday");
        assertOpens(main, R.id.roll_text, ModifyGoodsListActivity.class, "type", "index_roll");
        assertOpens(main, R.id.hot_more, ModifyGoodsListActivity.class, "type", "index_hot");
        assertOpens(main, R.id.index_text_switcher, NoticeDetailActivity.class, "notice_id", "1");
        ViewPager ads = (ViewPager) main.findViewById(R.id.home_adv_view_page);
        // Ad pages are tapped through the pager's children; the first opens a goods detail and the
        // second a notice that also carries the notice bean.
        assertOpens(main, ads.getChildAt(0), GoodsDetailActivity.class, "goods_id", "101");
        assertNotNull(assertOpens(main, ads.getChildAt(1), NoticeDetailActivity.class, "title", "订货节").getExtras().get("notice_bean"));
        // A null view is accepted by performItemClick; position 2 is the first hot item, which is
        // recommend entry 0.
        hot.performItemClick(null, 2, 0);
        assertEquals(recommend.getJSONObject(0).getString("goods_id"), opened(main, ModifyGoodsDetailActivity.class).getStringExtra("goods_id"));
        View first = rollList.getChildAt(0);
        // A down and up pair 5 px inside the first roll item's top-left corner counts as a tap on
        // that item.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            rollList.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, first.getLeft() + 5, first.getTop() + 5, 0));
        }
        assertEquals(roll.getJSONArray("roll_goods").getJSONObject(0).getString("goods_id"),
                opened(main, ModifyGoodsDetailActivity.class).getStringExtra("goods_id"));
    }

    @Test
    public void job8_signInAfterTheCountdownShowsTheAnswerAndCountsOncePerDay() throws Exception {
        String phone = AppDriver.newUser();
        Activity main = home(phone);
        int before = points(main);
        // Two seconds in, the points haven't changed, so the sign-in waits for its countdown; one
        // more second brings the toast and exactly 5 more points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.settle();
        assertEquals(before, points(main));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.waitUntil(toast("签到成功，获得5积分"));
        assertEquals(before + 5, points(main));

        Activity again = home(phone);
        // The second login on the same day sees sign set to 1, and five seconds of idling add no
        // points, so the sign-in counts once.
        assertEquals("1", datas(again, "act=home&op=homeinfo").getString("sign"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppDriver.settle();
        assertEquals(before + 5, points(again));
    }

    @Test
    public void job9_popUpAboutOrdersToReceiveOpensThatOrderList() throws Exception {
        Activity main = home(AppDriver.PHONE);
        String waiting = datas(main, "act=home&op=homeinfo").getString("notrecive");
        Dialog popup = null;
        // Other dialogs may be showing, so the last one that has the confirm text view is taken as
        // the pop-up.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            popup = d.findViewById(R.id.confirm_dialog_text) != null ? d : popup;
        }
        assertEquals("您有" + waiting + "个订单待收货，请及时确认收货", ((TextView) popup.findViewById(R.id.confirm_dialog_text)).getText());
        popup.findViewById(R.id.dialog_confirm_positive_button).performClick();
        assertFalse(popup.isShowing());
        Activity orders = AppDriver.next(main);
        assertEquals(NewOrderActivity.class, orders.getClass());
        assertEquals("待收货", text(orders, R.id.title_txt));
        ListView list = (ListView) orders.findViewById(R.id.receive_goods_list);
        // The 待收货 list must hold as many rows as the notrecive count from homeinfo.
        AppDriver.waitUntil(() -> rows(list) == Integer.parseInt(waiting));
    }

    @Test
    public void job11_searchListsMatchingGoodsAndKeepsTheKeywordInTheHistory() throws Exception {
        Activity main = home(AppDriver.PHONE);
        Activity search = open(main, R.id.search_btn, SearchGoodActivity.class);
        // hot_search is one comma-separated string, one grid cell per word.
        String[] hotWords = datas(main, "act=home&op=homeinfo").getString("hot_search").split(",");
        assertEquals(hotWords.length, ((AdapterView<?>) search.findViewById(R.id.hotlistview_item_gridview)).getCount());
        assertEquals(0, ((AdapterView<?>) search.findViewById(R.id.historylistview_item_gridview)).getCount());
        AppDriver.type(search, R.id.input_info, "干红");
        Activity found = open(search, R.id.search_btn, ModifyGoodsListActivity.class);
        assertEquals("查找 干红 结果", text(found, R.id.title_txt));
        JSONArray goods = datas(main, "act=member_goods&op=goods_list", "keyword", "干红", "pagenum", "0", "pagesize", "10")
                .getJSONArray("goods");
        ListView list = (ListView) found.findViewById(R.id.modify_goods_list);
        AppDriver.waitUntil(() -> rows(list) == goods.length());
        assertEquals(goods.getJSONObject(0).getString("goods_name"), ((UnionGoodsBean) list.getItemAtPosition(1)).goods_name);

        // A second search screen opened from main reads the history the first search saved.
        Activity second = open(main, R.id.search_btn, SearchGoodActivity.class);
        AdapterView<?> history = (AdapterView<?>) second.findViewById(R.id.historylistview_item_gridview);
        assertEquals(1, history.getCount());
        history.getAdapter().getView(0, null, history).findViewById(R.id.search_keyword).performClick();
        assertEquals("干红", opened(second, ModifyGoodsListActivity.class).getStringExtra("keyword"));
        // A keyword of spaces opens the goods list with an empty keyword, and the history saved in
        // preferences still holds only 干红 with a trailing comma, so blank searches are not stored.
        AppDriver.type(second, R.id.input_info, " ");
        assertEquals("", open(second, R.id.search_btn, ModifyGoodsListActivity.class).getIntent().getStringExtra("keyword"));
        assertEquals("干红,", LSharePreference.getInstance(main).getString("history_search"));
    }

    @Test
    public void job12_scanOpensTheScannerScreen() throws Exception {
        Activity main = home(AppDriver.PHONE);
        Activity scanner = open(main, R.id.scan_btn, CameraTestActivity.class);
        // The scanner screen gets the hot_search string in its expand_type extra.
        assertEquals(datas(main, "act=home&op=homeinfo").getString("hot_search"), scanner.getIntent().getStringExtra("expand_type"));
        // With no camera, the scanner screen shows its message as the first child of the content
        // view.
        assertEquals("没有可用的相机，无法扫码", ((TextView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getText());
    }

    @Test
    public void job13_voiceSearchOpensTheSpeechScreen() throws Exception {
        Activity voice = open(home(AppDriver.PHONE), R.id.ifly_btn, IFlyActivity.class);
        assertEquals("语音服务不可用 (20001)，点击话筒重试", text(voice, R.id.ifly_state));
    }

    @Test
    public void job14_categoryTreeExpandsCollapsesAndAChildOpensItsGoods() throws Exception {
        Activity main = home(AppDriver.PHONE);
        // Tab index 1 is the category tree, which loads after the tab is shown, hence the wait for
        // its first row.
        tab(main, 1);
        AppDriver.waitUntil(() -> main.findViewById(R.id.classify_list) != null
                && ((RecyclerView) main.findViewById(R.id.classify_list)).getChildCount() > 0);
        JSONObject drinks = datas(main, "act=goods_class").getJSONArray("data").getJSONObject(0);
        View row = ((RecyclerView) main.findViewById(R.id.classify_list)).getChildAt(0);
        assertEquals(drinks.getString("class_name"), ((TextView) row.findViewById(R.id.classify_title)).getText());
        RecyclerView grid = (RecyclerView) row.findViewById(R.id.classify_detail_grid);
        // The grid shows class_show_num children and then a 更多 cell at that index; tapping it
        // shows all child_class2 entries with 收起 after them, and tapping 收起 goes back to eight
        // cells with 更多 again at the same index.
        int shown = drinks.getInt("class_show_num");
        int all = drinks.getJSONArray("child_class2").length();
        assertEquals("更多", cell(grid, shown).getText());
        cell(grid, shown).performClick();
        AppDriver.waitUntil(() -> grid.getChildCount() == all + 1);
        assertEquals("收起", cell(grid, all).getText());
        cell(grid, all).performClick();
        AppDriver.waitUntil(() -> grid.getChildCount() == 8 && "更多".contentEquals(cell(grid, shown).getText()));
        // a rebound row whose limit equals its child count gets no "更多" from blanks left in its list
        RecyclerView tree = (RecyclerView) main.findViewById(R.id.classify_list);
        tree.getAdapter().notifyDataSetChanged();
        AppDriver.settle();
        RecyclerView food = (RecyclerView) tree.getChildAt(1).findViewById(R.id.classify_detail_grid);
        // The second row, rebound by notifyDataSetChanged, has four cells, and cell 2 is a blank
        // cell, not a 更多 button.
        assertEquals(4, food.getChildCount());
        assertEquals("", cell(food, 2).getText().toString());
        // A child category cell opens the goods list with that child's gc_id.
        cell(grid, 0).performClick();
        Intent goods = opened(main, ModifyGoodsListActivity.class);
        assertEquals(drinks.getJSONArray("child_class2").getJSONObject(0).getString("gc_id"), goods.getStringExtra("gc_id"));
    }

    @Test
    public void job33to34_aNoticeCategoryListsItsArticlesAndAnArticleLinksToItsGoods() throws Exception {
        Activity main = home(AppDriver.PHONE);
        // Tab index 3 is the notice tab, where the 平台活动 entry opens the activity notices.
        tab(main, 3);
        Activity notices = open(main, R.id.tv_notice_plat_active, NoticeActivity.class);
        assertEquals("平台活动", text(notices, R.id.title_txt));
        JSONArray active = datas(main, "act=member_notice&op=notice_list", "type", "active", "pagenum", "0", "pagesize", "10")
                .getJSONArray("notices");
        ListView list = (ListView) notices.findViewById(R.id.notice_list);
        // The list must hold as many rows as the server's active notices; row 1 is the first
        // notice.
        AppDriver.waitUntil(() -> rows(list) == active.length());
        assertEquals("夏季订货节开幕", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.notice_item_title)).getText().toString());
        list.performItemClick(null, 1, 0);
        Activity article = AppDriver.next(notices);
        WebView page = (WebView) article.findViewById(R.id.notice_webview);
        // The article arrives through loadDataWithBaseURL, so the shadow's last call gives the
        // HTML once it has loaded.
        AppDriver.waitUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(active.getJSONObject(0).getString("notice_title")));
        assertTrue(html.contains("javascript:AppFunction.getGoodsId('101')"));
        // Robolectric runs no JavaScript: the link's call is made on the bridge the page was given.
        ((NoticeDetailActivity.JavaScriptInterface) shadowOf(page)
                .getJavascriptInterface("AppFunction")).getGoodsId("101");
        assertEquals("101", opened(article, ModifyGoodsDetailActivity.class).getStringExtra("goods_id"));
    }

    @Test
    public void job35and55_homeButtonOfGoodsDetailOpensMainActivityWithItsTabsAndFlatNotices() throws Exception {
        Activity main = home(AppDriver.PHONE);
        ((ListView) main.findViewById(R.id.hot_goods_list)).performItemClick(null, 2, 0);
        Activity detail = AppDriver.next(main);
        // The detail's title_right button starts MainActivity with ACTION_GO set to index, and the
        // home list loads again in it.
        Activity old = open(detail, R.id.title_right, MainActivity.class);
        assertEquals("index", old.getIntent().getStringExtra("ACTION_GO"));
        AppDriver.waitUntil(() -> rows((ListView) old.findViewById(R.id.hot_goods_list)) > 0);
        FragmentTabHost tabs = (FragmentTabHost) old.findViewById(android.R.id.tabhost);
        // Robolectric's TabHost keeps the tab views outside the TabWidget, so a tab tap is its setCurrentTabByTag.
        tabs.setCurrentTabByTag(MainActivity.FRAGMENT_TAG_NOTICE);
        AppDriver.waitUntil(() -> old.findViewById(R.id.notice_list) != null);
        // The flat notice list has no type field, so it must show every notice the server returns.
        JSONArray all = datas(old, "act=member_notice&op=notice_list", "pagenum", "0", "pagesize", "10").getJSONArray("notices");
        ListView list = (ListView) old.findViewById(R.id.notice_list);
        AppDriver.waitUntil(() -> rows(list) == all.length());
        list.performItemClick(null, 1, 0);
        assertEquals(all.getJSONObject(0).getString("notice_id"),
                ((com.tellerex.mall.bean.NoticeBean) opened(old, NoticeDetailActivity.class).getSerializableExtra("notice_bean")).notice_id);
        // Each tag is switched to in turn and must make its fragment visible, ending back on
        // index.
        for (String tag : new String[] {"wechat", "cart", "me", "index"}) {
            tabs.setCurrentTabByTag(tag);
            AppDriver.settle();
            assertTrue(((MainActivity) old).getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        }
    }

    @Test
    public void job55_backOnceShowsTheHintAndTwiceWithinTheWindowExits() throws Exception {
        Activity main = home(AppDriver.PHONE);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the hint toast.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(3100); // the window is measured with System.currentTimeMillis
        ShadowToast.reset();
        // After 3.1 s the window has passed, so this press counts as a new first press: hint again
        // and the screen stays; the next press comes at once and finishes the activity.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void job38_meTabShowsTheMembersFiguresAndOpensEachEntry() throws Exception {
        Activity main = me(AppDriver.PHONE);
        JSONObject info = datas(main, "act=member_info");
        assertEquals("张三", text(main, R.id.me_user_name_txt));
        assertEquals("广东广州市天河区天河路100号", text(main, R.id.me_user_address));
        // Points end in 分 and gift money in 元, straight from member_info.
        assertEquals(info.getString("point") + "分", text(main, R.id.me_wine_num_txt));
        assertEquals(info.getString("gift_money") + "元", text(main, R.id.me_red_paper_txt));
        // Only gifts with gift_status 0 are counted for the red-packet label.
        int gifts = list(main, "act=gift&op=get_gift_list", "gift_status", "0").length();
        AppDriver.waitUntil(() -> (gifts + "个红包").equals(text(main, R.id.me_red_paper_num)));
        JSONObject totals = info.getJSONObject("order_total");
        assertEquals(totals.getString("wait_pay"), text(main, R.id.me_pay_order_flag));
        assertEquals(totals.getString("wait_recive"), text(main, R.id.me_complete_order_flag));
        // The conversation flag is visible only when the server reports unread messages, otherwise
        // it is INVISIBLE.
        assertEquals(unread(main) == null ? View.INVISIBLE : View.VISIBLE, main.findViewById(R.id.conver_flag).getVisibility());
        JSONObject bar = info.getJSONObject("progress_bar");
        assertEquals(bar.getString("progress_line") + "元", text(main, R.id.progress_class));
        // The full bar is 5/7 of progress_me's width and the fill is month amount × full ÷ line,
        // cut to an int: a width of 700 gives full 500, and an amount of 300 against a line of
        // 1000 gives 150.
        int full = main.findViewById(R.id.progress_me).getWidth() * 5 / 7;
        assertEquals((int) (Float.parseFloat(bar.getString("order_amount_month")) * full / Float.parseFloat(bar.getString("progress_line"))),
                main.findViewById(R.id.progress_change).getLayoutParams().width);
        // A zero width would make both sides 0 and the check above mean nothing, so the bar must
        // really have been laid out.
        assertTrue(full > 0);
        main.findViewById(R.id.progress_me).performClick();
        // Tapping the bar toasts the server's accumulated_prsent_str as it is.
        assertEquals(bar.getString("accumulated_prsent_str"), ShadowToast.getTextOfLatestToast());

        // The chat entry carries the store_id the host screen was started with.
        assertOpens(main, R.id.title_right_conv, ChartListActivity.class, "store_id", main.getIntent().getStringExtra("store_id"));
        String[] types = {"waitpay", "send", "recieve", "complete", "moneyback"};
        int[] buttons = {R.id.wait_pay_layout, R.id.wait_send_layout, R.id.wait_recieve_layout, R.id.wait_complete_layout, R.id.wait_back_layout};
        // The five order buttons each open the order list with their own type, in the same order
        // as the two arrays.
        for (int i = 0; i < types.length; i++) {
            assertOpens(main, buttons[i], NewOrderActivity.class, "type", types[i]);
        }
        Class<?>[] screens = {PersonalInfoActivity.class, WhiteBannerActivity.class, NewGiftListActivity.class,
                VersionUpdateActivity.class, MyPointActivity.class, WeChatActivity.class, GiftRecordActivity.class};
        int[] entries = {R.id.me_info, R.id.me_white, R.id.me_red_paper_area, R.id.me_version, R.id.me_point, R.id.me_wechat,
                R.id.me_gift_record};
        for (int i = 0; i < entries.length; i++) {
            assertOpens(main, entries[i], screens[i], null, null);
        }
    }

    @Test
    public void job39_servicePhoneRowOpensTheDialerWithTheServersNumber() throws Exception {
        Activity main = me(AppDriver.PHONE);
        // The number is read from member_info's site_info, so the row and the dial intent are
        // checked against the server.
        String phone = datas(main, "act=member_info").getJSONObject("site_info").getString("site_phone");
        assertEquals("客服电话：" + phone, text(main, R.id.client_phone));
        main.findViewById(R.id.client_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in from the launcher and waits for the home tab to fill. */
    static Activity home(String phone) throws Exception {
        // AppDriver.login returns the host screen; the home tab counts as ready once its hot goods
        // list has rows.
        Activity main = AppDriver.login(phone, AppDriver.PASSWORD);
        ListView hot = (ListView) main.findViewById(R.id.hot_goods_list);
        AppDriver.waitUntil(() -> rows(hot) > 0);
        return main;
    }

    /** The 我的 tab once member_info has arrived. */
    private static Activity me(String phone) throws Exception {
        Activity main = home(phone);
        // unread is called first so the home tab has handed msgCount to the host before the tab
        // changes; tab 4 is ready when the service phone row is visible.
        unread(main);
        tab(main, 4);
        AppDriver.waitUntil(() -> main.findViewById(R.id.client_phone) != null
                && main.findViewById(R.id.client_phone).getVisibility() == View.VISIBLE);
        return main;
    }

    static void tab(Activity main, int index) throws Exception {
        ((ViewGroup) main.findViewById(R.id.mainTabBar)).getChildAt(index).performClick();
        AppDriver.settle();
    }

    static String key(Activity activity) {
        return LSharePreference.getInstance(activity).getString("login_key");
    }

    private static JSONObject reply(Activity activity, String query, String... fields) throws Exception {
        // The key and the user's login key go first, then the caller's pairs: fields type, active
        // become key, k, type, active, which AppDriver.post sends.
        String[] all = new String[fields.length + 2];
        all[0] = "key";
        all[1] = key(activity);
        System.arraycopy(fields, 0, all, 2, fields.length);
        return new JSONObject(AppDriver.post(query, all));
    }

    static JSONObject datas(Activity activity, String query, String... fields) throws Exception {
        // Fails with a JSONException when datas is not an object; list is for replies where it can
        // be an array.
        return reply(activity, query, fields).getJSONObject("datas");
    }

    private static JSONArray list(Activity activity, String query, String... fields) throws Exception {
        Object datas = reply(activity, query, fields).get("datas");
        // datas is either the array itself or an object holding gift_list; any other shape fails
        // the cast.
        return datas instanceof JSONArray ? (JSONArray) datas : ((JSONObject) datas).getJSONArray("gift_list");
    }

    /** The server's unread count (null when none), once the home tab has handed it to the host. */
    private static String unread(Activity main) throws Exception {
        JSONArray unread = list(main, "act=talk_msg&op=get_notread");
        // With nothing unread the home tab sets no msgCount to wait for, so the method settles and
        // returns null, which callers read as no unread messages.
        if (unread.length() == 0) {
            AppDriver.settle();
            return null;
        }
        // The host's intent gets msgCount once the home tab has seen the count, so callers can
        // compare it without racing the tab.
        AppDriver.waitUntil(() -> main.getIntent().hasExtra("msgCount"));
        return unread.getJSONObject(0).getString("count");
    }

    private static int points(Activity activity) throws Exception {
        return Integer.parseInt(datas(activity, "act=member_info").getString("point"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Data rows of a list with header and footer views. */
    static int rows(ListView list) {
        // Without an adapter the count is 0; otherwise header and footer views are left out, so
        // loading or more rows don't count as data.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static TextView cell(RecyclerView grid, int i) {
        // i is the child index among the grid's laid-out views, so it only reaches cells that are
        // on screen.
        return (TextView) grid.getChildAt(i).findViewById(R.id.gridview_item_button);
    }

    static Callable<Boolean> toast(String text) {
        // Compares with the latest toast only, so an earlier toast with the same text matches
        // unless ShadowToast is reset first.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** The intent the app started (after its handlers ran), checked against the screen it names. */
    static Intent opened(Activity from, Class<?> screen) throws Exception {
        // Waits until the app has queued a started activity, then takes it off the queue so the
        // next call sees the following one.
        AppDriver.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Intent assertOpens(Activity from, View view, Class<?> screen, String extra, String value) throws Exception {
        // performClick returns false when the view has no click listener, so the tap itself is
        // checked before the intent.
        assertTrue(view.performClick());
        Intent intent = opened(from, screen);
        // A null extra name skips the extra check and only the started screen is compared.
        if (extra != null) {
            assertEquals(value, intent.getStringExtra(extra));
        }
        return intent;
    }

    static Intent assertOpens(Activity from, int id, Class<?> screen, String extra, String value) throws Exception {
        // Looks up the view on the same screen that will start the intent.
        return assertOpens(from, from.findViewById(id), screen, extra, value);
    }

    /** Taps id and starts the screen the app asked for. */
    static Activity open(Activity from, int id, Class<?> screen) throws Exception {
        AppDriver.click(from, id);
        // Unlike assertOpens, the queued intent is really started through AppDriver.next, and
        // settle lets the new screen load before it is returned.
        AppDriver.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Activity next = AppDriver.next(from);
        assertEquals(screen, next.getClass());
        AppDriver.settle();
        return next;
    }
}
