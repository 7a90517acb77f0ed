/*
 * Checks how the home tab routes each icon, banner and ad by its type. The test logs in the seeded
 * phone user, fetches the home reply itself with that user's key and rewrites slot fields in
 * place. It then feeds the edited reply to the home fragment through serve, so the slots come from
 * this reply and not from a fresh network load. Each tap is checked with assertOpens. The same
 * reply object is then switched to icons-off and served again, so the later assertions see the
 * fallback routes.
 */
package com.tellerex.mall.jobs;

import static com.tellerex.mall.jobs.HomeJobsTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.tellerex.mall.AppDriver;
import com.tellerex.mall.AppTest;
import com.tellerex.mall.R;
import com.tellerex.mall.handler.HttpIndexHandler;
import com.tellerex.mall.ui.activity.*;
import com.tellerex.mall.ui.fragment.IndexFragment;
import com.tellerex.mall.uiModify.activity.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The rules the home jobs rest on: where each icon, banner and ad type leads. */
public class HomeRulesTest extends AppTest {

    /**
     * The seed has one set of types; the other types come in the server's own home reply with its
     * icons, banners and an ad changed, handed to the home tab the way its handler hands replies.
     */
    @Test
    public void iconsBannersAndAdsRouteByTypeAndIconsFallBackWhenSwitchedOff() throws Exception {
        Activity main = HomeJobsTest.home(AppDriver.PHONE);
        String key = HomeJobsTest.key(main);
        JSONObject reply = new JSONObject(AppDriver.post("act=home&op=homeinfo", "key", key));
        JSONObject home = reply.getJSONObject("datas");
        String page = "http://www.shop.example/mobile/index.php?act=member_notice&op=article_html&article_id=2";
        // Each row holds key/value pairs laid flat and read two at a time below. Rows 0-7 go to
        // the eight icon slots and rows 8-9 to the first two banner slots, and the assertions
        // further down follow the same order.
        String[][] types = {{"type", "5", "url", page}, {"type", "6", "wine_id", "102"}, {"type", "7", "order_type", "50"},
                {"type", "8"}, {"type", "9"}, {"type", "10"}, {"type", "11"}, {"type", "1", "goods_type", "seckill"},
                {"type", "1", "goods_type", "index_old", "order_field", "price"}, {"type", "7", "order_type", "10"}};
        for (int i = 0; i < types.length; i++) {
            // For i = 8 and 9 the banner index is i - 8, so banners 0 and 1.
            JSONObject slot = i < 8 ? home.getJSONArray("index_ico_arr").getJSONObject(i)
                    : home.getJSONArray("b2c_index_banner_arr").getJSONObject(i - 8);
            // k steps by two, so types[i][k] is a key and types[i][k + 1] its value. put replaces
            // only the fields named, and the slot's other seed fields stay.
            for (int k = 0; k < types[i].length; k += 2) {
                slot.put(types[i][k], types[i][k + 1]);
            }
        }
        JSONArray ads = home.getJSONArray("ad");
        // Ad 1 becomes an external link, and it is the ViewPager child clicked below, which must
        // start a view intent for this weblink.
        ads.getJSONObject(1).put("type", "1").put("weblink", "http://www.mall.example/");
        IndexFragment index = (IndexFragment) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(IndexFragment.class.getName());
        serve(index, reply);

        // A type 5 url gets the user's key as token, plus the client type, appended after its
        // existing query string.
        assertOpens(main, R.id.wine, WechatIntroduceActivity.class, "url", page + "&token=" + key + "&client_type=android");
        assertOpens(main, R.id.grape, GoodsDetailActivity.class, "goods_id", "102");
        // Type 7 picks the order list tab from order_type: 50 opens moneyback here, and 10 opens
        // waitpay for the second banner.
        assertOpens(main, R.id.bear, NewOrderActivity.class, "type", "moneyback");
        assertOpens(main, R.id.more, WhiteBannerActivity.class, null, null);
        assertOpens(main, R.id.earn, ChartListActivity.class, null, null);
        assertOpens(main, R.id.credit, MyPointActivity.class, null, null);
        assertOpens(main, R.id.privious, GiftRecordActivity.class, null, null);
        assertOpens(main, R.id.find, ModifyCrazyActivity.class, "type", "seckill");
        assertOpens(main, R.id.url_test, ModifyGoodsListActivity.class, "order", "1");
        assertOpens(main, R.id.index_new_seckill, NewOrderActivity.class, "type", "waitpay");
        ((ViewPager) main.findViewById(R.id.home_adv_view_page)).getChildAt(1).performClick();
        // The start is only awaited, not read at once, since the click may start the intent from
        // queued work.
        AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.mall.example/", browser.getDataString());

        // The reply is served again with all the edits above still in it. Only the switch changes,
        // so the icons below must ignore their edited types.
        home.put("index_ico_on_off", "0");
        serve(index, reply);
        int[] icons = {R.id.wine, R.id.grape, R.id.bear, R.id.more};
        String[] classes = {"34", "3", "4", "78"};
        for (int i = 0; i < icons.length; i++) {
            assertOpens(main, icons[i], ModifyGoodsListActivity.class, "gc_id", classes[i]);
        }
        assertOpens(main, R.id.earn, ModifyGoodsListActivity.class, "expand_type", "1");
        assertOpens(main, R.id.credit, LotteryActivity.class, null, null);
        assertOpens(main, R.id.privious, FavoritesActivity.class, null, null);
        assertOpens(main, R.id.find, FindActivity.class, null, null);
    }

    /**
     * Parses the JSON text under the handler's HOME_INFO case, then hands the result to the
     * fragment's result callback: the two steps a network reply takes.
     */
    private static void serve(IndexFragment index, JSONObject reply) throws Exception {
        index.onResultHandler(new HttpIndexHandler(index).onParse(reply.toString(), HttpIndexHandler.HOME_INFO),
                HttpIndexHandler.HOME_INFO);
    }
}
