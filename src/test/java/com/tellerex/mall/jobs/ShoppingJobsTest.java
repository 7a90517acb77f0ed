/*
 * Runs shopping flows from the home screen and checks each result both on screen and on the
 * server. setUp registers a new account, signs it in, logs in and waits for the hot goods list,
 * and keeps the main screen in home. The helpers find rows by adapter position (scrolling them
 * into view), read texts, tap views and dialog buttons, and take the activities the app starts.
 * Server helpers reuse home's login key to read the cart count, favourites and goods details. The
 * job tests follow whole user paths; the rule tests cover buy-now limits and how a flash sale's
 * state changes the detail page, the price and the order kind.
 */
package com.tellerex.mall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.leo.base.util.LSharePreference;
import com.tellerex.mall.AppDriver;
import com.tellerex.mall.AppTest;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GoodsBean;
import com.tellerex.mall.ui.activity.ChartActivity;
import com.tellerex.mall.ui.activity.ConfirmOrderActivity;
import com.tellerex.mall.ui.activity.FavoritesActivity;
import com.tellerex.mall.ui.activity.GoodsDetailActivity;
import com.tellerex.mall.ui.activity.LimitedPromotionActivity;
import com.tellerex.mall.ui.activity.StorePageActivity;
import com.tellerex.mall.ui.activity.WineCatagoryActivity;
import com.tellerex.mall.uiModify.activity.ModifyGoodsDetailActivity;
import com.tellerex.mall.uiModify.activity.ModifyMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shopping jobs 10 and 15-24 (jobs.md), each from the launcher as a user does them against the
 * stand-in server; then the buy-now and flash-sale rules they rest on. Every test logs in as a new
 * user, so carts and favourites start empty.
 */
public class ShoppingJobsTest extends AppTest {

    /**
     * Set by setUp before each test. server reads the login key through it, and most paths start
     * from it.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        String phone = AppDriver.newUser();
        AppDriver.signInForToday(phone);
        home = AppDriver.login(phone, AppDriver.PASSWORD);
        // Once the count passes 3, at least one goods row exists, so hotGoodsDetail can tap row +
        // 2.
        final ListView hot = (ListView) home.findViewById(R.id.hot_goods_list);
        // two headers and the footer, then the goods
        AppDriver.waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 3);
    }

    // ---------------------------------------------------------------- helpers

    private String server(String query, String... fields) throws Exception {
        // Same layout as elsewhere: key, the login key, then the caller's pairs. Returns the raw
        // reply string for callers to parse.
        String[] all = new String[fields.length + 2];
        all[0] = "key";
        all[1] = LSharePreference.getInstance(home).getString("login_key");
        System.arraycopy(fields, 0, all, 2, fields.length);
        return AppDriver.post(query, all);
    }

    private int cartCount() throws Exception {
        return new JSONObject(server("act=home&op=cart_num")).getJSONObject("datas").getInt("cart_num");
    }

    private String favourites() throws Exception {
        // Joins goods_id values in the server's order with commas, for example "107,105". An empty
        // list gives "".
        JSONArray list = new JSONObject(server("act=member_favorites&op=favorites_list"))
                .getJSONObject("datas").getJSONArray("favorites_list");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            ids.append(i == 0 ? "" : ",").append(list.getJSONObject(i).getString("goods_id"));
        }
        return ids.toString();
    }

    private JSONObject goods(String id) throws Exception {
        return new JSONObject(server("act=member_goods&op=goods_detail", "goods_id", id))
                .getJSONObject("datas").getJSONObject("goods");
    }

    /** Whole hours until a flash sale starts, as its countdown shows them. */
    private String hoursToStart(String id) throws Exception {
        // Seconds until start divided by 3600, truncated and padded to two digits: 9000 seconds
        // gives "02".
        return String.format("%02d", (goods(id).getLong("start_timestamp") - System.currentTimeMillis() / 1000) / 3600);
    }

    /** The laid-out row at an adapter position (headers and footers included), scrolled into view. */
    private static View row(final AbsListView list, final int position) throws Exception {
        // setSelection moves toward the position. While the target is still below the last visible
        // row, each poll scrolls by half the list height until the target is laid out. The child
        // index is position minus the first visible position: first visible 3 and position 5 give
        // child 2.
        list.setSelection(position);
        AppDriver.waitUntil(() -> {
            if (list.getChildCount() > 0 && list.getLastVisiblePosition() < position) {
                list.scrollListBy(list.getHeight() / 2);
            }
            return list.getChildCount() > 0 && list.getFirstVisiblePosition() <= position
                    && position <= list.getLastVisiblePosition();
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tapRow(AbsListView list, int position) throws Exception {
        // Passes the position as the id as well.
        list.performItemClick(row(list, position), position, position);
    }

    /** The first three characters of the goods names in rows from..to-1 of a list. */
    private static String names(AbsListView list, int from, int to) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            // For example, rows 1 to 4 give "饮用天,东北大,鲜榨橙,纯生啤".
            b.append(i == from ? "" : ",").append(text(row(list, i), R.id.wine_name).substring(0, 3));
        }
        return b.toString();
    }

    private static ListView filledList(Activity screen, int id, final int rows) throws Exception {
        final ListView list = (ListView) screen.findViewById(id);
        // Waits for an exact adapter count that includes headers and footers. A page of ten goods
        // with one header and one footer gives 12.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** The grid cell whose label reads name, once laid out. */
    private static View cell(final RecyclerView grid, final String name) throws Exception {
        // A one-slot array holds the result because the lambda cannot assign a local. Later
        // matches overwrite earlier ones, so the last matching cell wins.
        final View[] found = new View[1];
        AppDriver.waitUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (name.equals(text(grid.getChildAt(i), R.id.gridview_item_button))) {
                    found[0] = grid.getChildAt(i).findViewById(R.id.gridview_item_button);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches from the window's decor view, which contains the content view and anything else
        // attached to the activity's window.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void tap(View view) {
        assertTrue(view.performClick());
    }

    /** Taps a button of the dialog shown last and lets its click message run. */
    private static void tapDialog(int button) throws Exception {
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
        AppDriver.settle();
    }


    /** The next screen the app opened, once its requests have come back. */
    private static Activity open(Activity from) throws Exception {
        Activity next = AppDriver.next(from);
        AppDriver.settle();
        return next;
    }

    private static Activity detail(Activity from, Class<?> expected) throws Exception {
        final Activity detail = open(from);
        assertEquals(expected, detail.getClass());
        // The detail screen counts as loaded once the goods name is non-empty.
        AppDriver.waitUntil(() -> text(detail, R.id.goods_detail_name).length() > 0);
        return detail;
    }

    private Activity hotGoodsDetail(int row) throws Exception {
        // Adds 2 to skip the hot list's two header rows.
        tapRow((ListView) home.findViewById(R.id.hot_goods_list), row + 2);
        return detail(home, ModifyGoodsDetailActivity.class);
    }

    /** Buy now with a typed quantity: the dialog's confirm either opens the order page or refuses. */
    private static Intent buyNow(Activity detail, String quantity) throws Exception {
        AppDriver.click(detail, R.id.buy_btn);
        ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cart_goods_num)).setText(quantity);
        tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Taking the next started intent also removes it from the shadow's queue, so a later call
        // sees only newer starts.
        return shadowOf(detail).getNextStartedActivity();
    }

    private static void assertOrderPage(Intent confirm, String goodsId, String quantity, String kind) {
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        GoodsBean bean = (GoodsBean) confirm.getSerializableExtra("goods_bean");
        assertEquals(goodsId, bean.goods_id);
        assertEquals(quantity, bean.order_num);
        // is_crazy is null for a normal purchase and "seckill" for a running flash sale.
        assertEquals(kind, confirm.getStringExtra("is_crazy"));
    }

    /** Adds to cart with the quantity dialog (+ tapped plus times), leaving by the given button. */
    private static void addToCart(Activity detail, int plus, int button) throws Exception {
        AppDriver.click(detail, R.id.add_cart_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < plus; i++) {
            // The count starts at 1, so plus = 2 adds 3 items and plus = 1 adds 2, as the cart
            // totals in job20 and job21 show.
            tap(dialog.findViewById(R.id.cart_goods_num_add));
        }
        tapDialog(button);
    }

    /** A goods row's quick add: + once, then the cart button. */
    private static void addTwoToCart(View row) {
        // One + raises the row's count from 1 to 2 before the add, so the cart then holds 2.
        tap(row.findViewById(R.id.cart_goods_num_add));
        tap(row.findViewById(R.id.list_add_cart));
    }

    private static String started(Activity from) {
        // Returns the class name of the next started activity and removes it from the queue.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void job10QuickAddFromTheHomeHotList() throws Exception {
        // Adapter position 2 is the first goods row, below the two headers.
        addTwoToCart(row((ListView) home.findViewById(R.id.hot_goods_list), 2));
        AppDriver.waitToast("加入购物车成功");
        AppDriver.waitUntil(() -> "2".equals(text(home, R.id.cart_num_flag)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.cart_num_flag).getVisibility());
        assertEquals(2, cartCount());
        // an emptied quantity field is refused
        View row = row((ListView) home.findViewById(R.id.hot_goods_list), 2);
        ((TextView) row.findViewById(R.id.cart_goods_num)).setText("");
        // An emptied quantity field must be refused with a toast.
        tap(row.findViewById(R.id.list_add_cart));
        AppDriver.waitToast("最少添加一件");
    }

    @Test
    public void job15GoodsListSortsPagesAndAddsToCart() throws Exception {
        // Child 1 of the tab bar is the category tab; its list is created after the switch, so the
        // lookup is polled.
        tap(((ViewGroup) home.findViewById(R.id.mainTabBar)).getChildAt(1));
        AppDriver.waitUntil(() -> home.findViewById(R.id.classify_list) != null);
        final RecyclerView tree = (RecyclerView) home.findViewById(R.id.classify_list);
        AppDriver.waitUntil(() -> tree.getChildCount() > 0);
        RecyclerView drinks = (RecyclerView) tree.getChildAt(0).findViewById(R.id.classify_detail_grid);
        // Tapping "更多" expands the grid so that the "低价扫货" cell can appear.
        tap(cell(drinks, "更多"));
        tap(cell(drinks, "低价扫货"));
        Activity cheap = open(home);
        assertEquals("低价扫货", text(cheap, R.id.title_txt));
        // 12 rows: one header, ten goods and the footer at position 11.
        ListView list = filledList(cheap, R.id.modify_goods_list, 12);
        assertEquals("饮用天,东北大,鲜榨橙,纯生啤", names(list, 1, 5));
        // The footer's first child loads the next page, raising the count to 13, so the new goods
        // sit at position 11.
        tap(((ViewGroup) row(list, 11)).getChildAt(0));
        list = filledList(cheap, R.id.modify_goods_list, 13);
        assertEquals("酱香型", names(list, 11, 12));
        AppDriver.click(cheap, R.id.sort_salenum);
        AppDriver.settle();
        // The order checked below is the one after the second tap on the sales sort.
        AppDriver.click(cheap, R.id.sort_salenum);
        AppDriver.settle();
        assertEquals("饮用天,纯生啤,精酿啤,浓香型", names(list, 1, 5));
        addTwoToCart(row(list, 1));
        AppDriver.waitToast("添加购物车成功");
        assertEquals(2, cartCount());
        // a quantity taken below one is refused, not sent as a negative add
        ((TextView) row(list, 1).findViewById(R.id.cart_goods_num)).setText("0");
        // Starting from 0, the minus tap would go below one. The add must be refused and leave the
        // cart at 2.
        tap(row(list, 1).findViewById(R.id.cart_goods_num_reduction));
        tap(row(list, 1).findViewById(R.id.list_add_cart));
        AppDriver.waitToast("最少添加一件");
        assertEquals(2, cartCount());
        tapRow(list, 2);
        // Position 2 is the second goods row.
        assertEquals("106", detail(cheap, ModifyGoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
    }

    @Test
    public void job16ClassifyListWithSiblingFilter() throws Exception {
        AppDriver.click(home, R.id.wine);
        Activity spirits = open(home);
        assertEquals("白酒", text(spirits, R.id.title_txt));
        // 5 rows: header, three goods and footer.
        ListView list = filledList(spirits, R.id.modify_goods_list, 5);
        assertEquals("酱香型,浓香型,陈酿白", names(list, 1, 4));
        AppDriver.click(spirits, R.id.title_right);
        AppDriver.settle();
        // The sibling categories are shown in the latest popup window's grid. Tapping the second
        // one reloads the same list with two goods.
        GridView siblings = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview_item_gridview);
        assertEquals(6, siblings.getAdapter().getCount());
        assertEquals("葡萄酒", text(row(siblings, 1), R.id.classify_detail_name));
        tapRow(siblings, 1);
        list = filledList(spirits, R.id.modify_goods_list, 4);
        assertEquals("干红葡,白葡萄", names(list, 1, 3));
    }

    @Test
    public void job17SeckillListCountsDown() throws Exception {
        AppDriver.click(home, R.id.index_act);
        Activity seckill = open(home);
        assertEquals("限时秒杀", text(seckill, R.id.title_txt));
        ListView list = filledList(seckill, R.id.catagory_list_view, 2);
        // This list has no header, so positions start at the first goods row.
        final View running = row(list, 0);
        assertEquals("干红葡萄酒 750ml×6（秒杀）", text(running, R.id.wine_name));
        assertEquals("进行中", text(running, R.id.seckill_desc));
        assertEquals("距结束：", text(running, R.id.crazy_time_tv));
        JSONObject wine = goods("103");
        // The remaining share is rounded: 30 left of 50 shows "剩余60%".
        assertEquals("剩余" + Math.round(100f * wine.getInt("seckill_left") / wine.getInt("seckill_goods_num")) + "%",
                text(running, R.id.progress_percent));
        View coming = row(list, 1);
        assertEquals("即将开始", text(coming, R.id.seckill_desc));
        assertEquals("距开始：", text(coming, R.id.crazy_time_tv));
        // The upcoming sale's hour field must match the whole hours left, as computed from the
        // server's start_timestamp.
        assertEquals(hoursToStart("112"), text(coming, R.id.tv_hour_decade));
        final String second = text(running, R.id.tv_sec_decade);
        // Waits for the tens digit of the seconds to change, which shows the countdown is ticking.
        AppDriver.waitUntil(() -> !second.equals(text(running, R.id.tv_sec_decade)));
    }

    @Test
    public void job18DiscountListAddsToCartAndOpensTheOldDetail() throws Exception {
        AppDriver.click(home, R.id.url_test);
        Activity discount = open(home);
        assertEquals(LimitedPromotionActivity.class, discount.getClass());
        assertEquals("限时折扣", text(discount, R.id.title_txt));
        ListView list = filledList(discount, R.id.catagory_list_view, 1);
        assertEquals("批价:￥498.00/件", text(row(list, 0), R.id.wine_market_all_price));
        addTwoToCart(row(list, 0));
        AppDriver.waitToast("添加购物车成功");
        assertEquals(2, cartCount());
        AppDriver.click(discount, R.id.title_right);
        // title_right switches to the grid. The list is hidden but still holds its adapter, so
        // tapping its row 0 afterwards still opens the old detail screen for goods 102.
        assertEquals(View.VISIBLE, discount.findViewById(R.id.new_classify_list_gird).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        tapRow(list, 0);
        assertEquals("102", detail(discount, GoodsDetailActivity.class).getIntent().getStringExtra("goods_id"));
    }

    @Test
    public void job19BrandAndCategoryBrowser() throws Exception {
        AppDriver.click(home, R.id.card_btn);
        Activity brands = open(home);
        final ExpandableListView groups = (ExpandableListView) brands.findViewById(R.id.e_listview);
        AppDriver.waitUntil(() -> groups.getExpandableListAdapter() != null);
        // Expandable lists number rows flat. With group 0 expanded, its child is at 1 and group 1
        // at 2, so tapping 2 opens group 1 and closes group 0.
        assertEquals("酒水", text(row(groups, 0), R.id.band_type_name));
        tapRow(groups, 0);
        assertTrue(groups.isGroupExpanded(0));
        tapRow(groups, 2);
        assertFalse(groups.isGroupExpanded(0));
        assertTrue(groups.isGroupExpanded(1));
        // Now that group 0 is collapsed, group 1 is at 1 and its child grid at 2.
        GridView food = (GridView) row(groups, 2).findViewById(R.id.listview_item_gridview);
        assertEquals("休闲零食", text(row(food, 0), R.id.gridview_item_button));
        tap(row(food, 0).findViewById(R.id.bt_layout));
        Activity snacks = open(brands);
        assertEquals(WineCatagoryActivity.class, snacks.getClass());
        ListView list = filledList(snacks, R.id.catagory_list_view, 1);
        assertEquals("坚果礼", names(list, 0, 1));
    }

    @Test
    public void job20NewGoodsDetail() throws Exception {
        Activity detail = hotGoodsDetail(0);
        assertEquals("酱香型白酒 53度 500ml×6", text(detail, R.id.goods_detail_name));
        // One page dot per image: three images.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.goods_detail_page_dot_layout)).getChildCount());
        assertEquals("批价:￥1188.00元/件", text(detail, R.id.goods_normal_price));
        assertEquals("每件送红包10元", text(detail, R.id.red_packet_content_tv));
        assertEquals("每件送20积分", text(detail, R.id.point_content_tv));
        assertEquals("满3件,每件1150.00元", text(detail, R.id.buymore_content_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.crazy_layout).getVisibility());
        final RecyclerView gifts = (RecyclerView) detail.findViewById(R.id.horizontal_list);
        // Waits for the single gift row, then adds it to the cart from its own button.
        AppDriver.waitUntil(() -> gifts.getChildCount() == 1);
        assertEquals("￥0.00", text(gifts.getChildAt(0), R.id.index_roll_price));
        tap(gifts.getChildAt(0).findViewById(R.id.full_addcart_text));
        AppDriver.waitToast("加入购物车成功");
        assertEquals(1, cartCount());
        AppDriver.click(detail, R.id.zuhe_txt);
        assertEquals("1.每箱赠不锈钢开瓶器一个\n", text(ShadowDialog.getLatestDialog().findViewById(
                R.id.confirm_dialog_text), R.id.confirm_dialog_text));
        AppDriver.click(detail, R.id.favorites_layout);
        AppDriver.waitToast("收藏成功");
        // Favouriting and then unfavouriting is checked on the server each time: "101", then "".
        assertEquals("101", favourites());
        AppDriver.click(detail, R.id.favorites_layout);
        AppDriver.waitToast("取消收藏");
        assertEquals("", favourites());
        AppDriver.click(detail, R.id.chart_btn);
        assertEquals(ChartActivity.class.getName(), started(detail));
        AppDriver.click(detail, R.id.goods_detail_vendor_layout);
        assertEquals(StorePageActivity.class.getName(), started(detail));
        assertOrderPage(buyNow(detail, "2"), "101", "2", null);
        // The positive button adds 1 + 2 = 3 items, so the cart goes from 1 to 4, and the detail
        // screen finishes.
        addToCart(detail, 2, AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitUntil(() -> cartCount() == 4);
        assertTrue(detail.isFinishing());
        // The detail screen is opened again because the earlier one has finished.
        detail = hotGoodsDetail(0);
        AppDriver.click(detail, R.id.cart_layout);
        Intent cart = shadowOf(detail).getNextStartedActivity();
        assertEquals(ModifyMainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("购物车", cart.getStringExtra("ACTION_GO"));
    }

    @Test
    public void job21OldGoodsDetail() throws Exception {
        final ViewPager ads = (ViewPager) home.findViewById(R.id.home_adv_view_page);
        AppDriver.waitUntil(() -> ads.getChildCount() > 0);
        // The first home ad page opens the old detail screen for goods 101.
        tap(ads.getChildAt(0));
        AppDriver.settle();
        Activity detail = detail(home, GoodsDetailActivity.class);
        assertEquals("零售价格：￥1380.00元/件", text(detail, R.id.goods_detail_marketprice));
        assertEquals("批价：￥1188.00元/件", text(detail, R.id.goods_normal_price));
        assertEquals("满500减20，满1000减50", text(detail, R.id.other_promotion_content_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.time_masker).getVisibility());
        AppDriver.click(detail, R.id.favorites_layout);
        AppDriver.waitToast("收藏成功");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.favorites_clicked_layout).getVisibility());
        assertEquals("101", favourites());
        AppDriver.click(detail, R.id.favorites_clicked_layout);
        AppDriver.waitToast("取消收藏");
        assertEquals("", favourites());
        AppDriver.click(detail, R.id.communication_layout);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("自营旗舰店", chat.getStringExtra("store_name"));
        AppDriver.click(detail, R.id.goods_detail_vendor_layout);
        assertEquals(StorePageActivity.class.getName(), started(detail));
        assertOrderPage(buyNow(detail, "3"), "101", "3", null);
        // The negative button still adds 1 + 1 = 2 items and also starts the cart, marked by
        // ACTION_GO.
        addToCart(detail, 1, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("购物车", shadowOf(detail).getNextStartedActivity().getStringExtra("ACTION_GO"));
        AppDriver.waitUntil(() -> cartCount() == 2);
    }

    @Test
    public void job22FavouritesSortSwipeDeleteAndAddToCart() throws Exception {
        for (String id : new String[] {"101", "105", "107"}) {
            // Favourites are seeded on the server before the screen opens.
            server("act=member_favorites&op=favorites_add", "goods_id", id);
        }
        AppDriver.click(home, R.id.privious);
        Activity favs = open(home);
        assertEquals(FavoritesActivity.class, favs.getClass());
        ListView list = filledList(favs, R.id.list_view, 3);
        assertEquals("鲜榨橙,精酿啤,酱香型", names(list, 0, 3));
        AppDriver.click(favs, R.id.salenum_collections);
        // Default order, then sales order; price ascending on the first tap and descending on the
        // second.
        assertEquals("酱香型,鲜榨橙,精酿啤", names(list, 0, 3));
        AppDriver.click(favs, R.id.price_collections);
        assertEquals("鲜榨橙,精酿啤,酱香型", names(list, 0, 3));
        AppDriver.click(favs, R.id.price_collections);
        assertEquals("酱香型,精酿啤,鲜榨橙", names(list, 0, 3));
        ViewGroup first = (ViewGroup) row(list, 0);
        long now = System.currentTimeMillis();
        // A horizontal drag from x 300 to 0 at y 20 slides the row's second child left, uncovering
        // the first child, whose first child is the delete button.
        for (int[] move : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 150},
                {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            first.dispatchTouchEvent(MotionEvent.obtain(now, now, move[0], move[1], 20, 0));
        }
        assertTrue(first.getChildAt(1).getTranslationX() < 0);
        tap(((ViewGroup) first.getChildAt(0)).getChildAt(0));
        // The row disappears from the adapter at once; the server's list is polled until it reads
        // "107,105".
        assertEquals(2, list.getAdapter().getCount());
        AppDriver.waitUntil(() -> "107,105".equals(favourites()));
        addTwoToCart(row(list, 1));
        AppDriver.waitToast("添加购物车成功");
        assertEquals(2, cartCount());
        tapRow(list, 0);
        Activity detail = detail(favs, GoodsDetailActivity.class);
        // The detail screen was opened with fatheract "favo", and back then starts
        // FavoritesActivity again.
        assertEquals("favo", detail.getIntent().getStringExtra("fatheract"));
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(FavoritesActivity.class.getName(), started(detail));
    }

    @Test
    public void job23StorePageCategoriesAndGoods() throws Exception {
        Activity goods = hotGoodsDetail(0);
        AppDriver.click(goods, R.id.goods_detail_vendor_layout);
        final Activity store = open(goods);
        AppDriver.waitUntil(() -> text(store, R.id.store_name).length() > 0);
        assertEquals("自营旗舰店", text(store, R.id.store_name));
        // Goods count, new-goods count and promotion count, joined by spaces.
        assertEquals("4 2 1", text(store, R.id.store_goods_num) + " " + text(store, R.id.store_new_num)
                + " " + text(store, R.id.store_act_num));
        ListView recommended = filledList(store, R.id.store_page_list_view, 5);
        // Position 4 is the footer below four goods; clicking it must start nothing.
        recommended.performItemClick(null, 4, 4); // the footer below the goods opens nothing
        assertNull(shadowOf(store).getNextStartedActivity());
        View row = row(recommended, 2);
        assertEquals("酱香型白酒 53度 500ml×6", text(row, R.id.wine_name));
        tap(row.findViewById(R.id.list_add_cart));
        AppDriver.waitToast("添加购物车成功");
        assertEquals(1, cartCount());
        // The quick add puts 1 item in the cart and leaves no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppDriver.click(store, R.id.store_new_layout);
        ListView fresh = filledList(open(store), R.id.catagory_list_view, 2);
        assertEquals("酱香型,精酿啤", names(fresh, 0, 2));
        AppDriver.click(store, R.id.store_page_more);
        Activity classes = open(store);
        ListView list = filledList(classes, R.id.store_cetigrate_list_view, 4);
        tapRow(list, 1);
        Activity spirits = open(classes);
        // The category screen is scoped to store_id "1".
        assertEquals("1", spirits.getIntent().getStringExtra("store_id"));
        assertEquals("酱香型,浓香型,陈酿白", names(filledList(spirits, R.id.catagory_list_view, 3), 0, 3));
        // recommended still belongs to the store screen, so its row opens that store's goods
        // detail.
        tapRow(recommended, 2);
        assertEquals(GoodsDetailActivity.class.getName(), started(store));
    }

    /** Picks a photo from the album for one of the three slots; the cropper writes its output file. */
    private static void pickPhoto(Activity find, int slot, File photo) throws Exception {
        AppDriver.click(find, slot);
        // The negative dialog button picks the album. The album intent is answered with a file
        // URI, and the cropper's "output" extra names the file that the copy fills, as a real
        // cropper would.
        tapDialog(AlertDialog.BUTTON_NEGATIVE);
        Intent album = shadowOf(find).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(find).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(find).getNextStartedActivity();
        Uri output = crop.getParcelableExtra("output");
        java.nio.file.Files.copy(photo.toPath(), new File(output.getPath()).toPath());
        shadowOf(find).receiveResult(crop, Activity.RESULT_OK, null);
        AppDriver.waitToast("上传图片成功");
        assertTrue(((ImageView) find.findViewById(slot)).getDrawable() != null);
    }

    @Test
    public void job24FindGoodsWithPhotos() throws Exception {
        AppDriver.click(home, R.id.find);
        Activity find = open(home);
        AppDriver.click(find, R.id.submit_btn);
        // An empty description is refused before any photo is chosen.
        assertEquals("请输入您需要寻找的酒品相关描述", ShadowToast.getTextOfLatestToast());
        File photo = File.createTempFile("find", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // One 40×40 JPEG temp file serves all three slots.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        for (int slot : new int[] {R.id.add_one, R.id.add_two, R.id.add_three}) {
            pickPhoto(find, slot, photo);
        }
        AppDriver.type(find, R.id.input_info, "找一款清香型白酒");
        AppDriver.click(find, R.id.submit_btn);
        AppDriver.waitToast("发送找货请求成功");
        assertTrue(find.isFinishing());
    }

    // ---------------------------------------------------------------- rules

    private static String dialogText(int id) {
        return text(ShadowAlertDialog.getLatestAlertDialog().findViewById(id), id);
    }

    @Test
    public void buyNowChecksStockUpperLimitAndPoints() throws Exception {
        // 51 exceeds this goods' stock, hot row 1 allows at most 5, and hot row 2 needs 100
        // points; each refusal starts nothing.
        assertNull(buyNow(hotGoodsDetail(0), "51"));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        Activity limited = hotGoodsDetail(1);
        assertNull(buyNow(limited, "6"));
        assertEquals("该商品只可以购买5件", ShadowToast.getTextOfLatestToast());
        assertOrderPage(buyNow(limited, "5"), "102", "5", null);
        assertNull(buyNow(hotGoodsDetail(2), "1"));
        assertEquals("该商品购买最少需要积分100", ShadowToast.getTextOfLatestToast());
        AppDriver.click(home, R.id.url_test);
        Activity discount = open(home);
        // The discount list's only goods is 102, and the old detail screen applies the same limit
        // of 5.
        tapRow(filledList(discount, R.id.catagory_list_view, 1), 0);
        Activity old = detail(discount, GoodsDetailActivity.class);
        assertNull(buyNow(old, "6"));
        assertEquals("该商品只可以购买5件", ShadowToast.getTextOfLatestToast());
        assertOrderPage(buyNow(old, "4"), "102", "4", null);
    }

    @Test
    public void seckillStateDecidesPanelPriceAndOrderKind() throws Exception {
        AppDriver.click(home, R.id.index_act);
        Activity seckill = open(home);
        ListView list = filledList(seckill, R.id.catagory_list_view, 2);
        tapRow(list, 0);
        Activity running = detail(seckill, ModifyGoodsDetailActivity.class);
        // A running flash sale is opened with is_crazy "seckill"; its panel replaces the normal
        // price block.
        assertEquals("seckill", running.getIntent().getStringExtra("is_crazy"));
        assertEquals(View.VISIBLE, running.findViewById(R.id.crazy_layout).getVisibility());
        assertEquals(View.GONE, running.findViewById(R.id.normal_lyt).getVisibility());
        assertEquals("￥199.00", text(running, R.id.seckill_price));
        assertEquals("299.00", text(running, R.id.crazy_nor_price));
        assertEquals("距结束：", text(running, R.id.crazy_time_tv));
        // two images: each page next to the shown one has its image, and the carousel turns back to the first
        ViewPager pager = (ViewPager) running.findViewById(R.id.goods_detail_view_page);
        // Advances up to ten simulated seconds until the carousel leaves page 0.
        for (int second = 0; second < 10 && pager.getCurrentItem() == 0; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, pager.getCurrentItem());
        // Measured and laid out at 480 px, page n sits at left n × 480. Each of the first min(3,
        // count) pages must have a laid-out child there.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 480);
        for (int page = 0; page < Math.min(3, pager.getAdapter().getCount()); page++) {
            boolean shown = false;
            for (int i = 0; i < pager.getChildCount(); i++) {
                shown |= pager.getChildAt(i).getLeft() == page * 480;
            }
            assertTrue("page " + page, shown);
        }
        for (int frame = 0; frame < 3; frame++) { // the frames that end the page's scroll on a device
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Six more seconds must bring the two-image carousel back to page 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, pager.getCurrentItem());
        assertOrderPage(buyNow(running, "1"), "103", "1", "seckill");
        // One item at the flash price: 199 × 1 shows "总价:￥199元".
        assertEquals("总价:￥199元", dialogText(R.id.cart_goods_all_price));
        tapRow(list, 1);
        Activity coming = detail(seckill, ModifyGoodsDetailActivity.class);
        assertEquals(View.GONE, coming.findViewById(R.id.crazy_layout).getVisibility());
        assertEquals("批价:￥360.00元/件", text(coming, R.id.goods_normal_price));
        assertEquals("距开始：", text(coming, R.id.crazy_time_tv));
        assertEquals(hoursToStart("112"), text(coming, R.id.tv_hour_decade));
        // Before the sale starts, the order is a normal one at 360 with is_crazy null.
        assertOrderPage(buyNow(coming, "1"), "112", "1", null);
        assertEquals("总价:￥360元", dialogText(R.id.cart_goods_all_price));
        server("act=member_favorites&op=favorites_add", "goods_id", "103");
        AppDriver.click(home, R.id.privious);
        Activity favs = open(home);
        tapRow(filledList(favs, R.id.list_view, 1), 0);
        Activity old = detail(favs, GoodsDetailActivity.class);
        // Opened from favourites, the old detail screen also shows the running flash price and
        // passes "seckill".
        assertEquals("秒杀价：￥199.00元/件", text(old, R.id.goods_crazy_price));
        assertEquals("距离秒杀结束还剩：", text(old, R.id.crazy_time_tv));
        assertOrderPage(buyNow(old, "1"), "103", "1", "seckill");
    }
}
