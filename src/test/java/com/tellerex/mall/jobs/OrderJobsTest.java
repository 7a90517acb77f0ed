/*
 * Drives the cart, order and payment screens end to end and checks both what they show and what
 * the server then holds. Each test logs in through home first, because server reads the login key
 * that login stores. State that would take many taps to build is set up by posting to the server
 * directly (add, order) or by editing the in-JVM server's order list (ship). The test then taps
 * through the screens with AppDriver, reading toasts and dialogs from Robolectric's latest-shown
 * shadows, and queries cart, orders and detail to confirm the server side. Tests on newUser change
 * data, while the two on the seeded PHONE user place no order.
 */
package com.tellerex.mall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.AppDriver;
import com.tellerex.mall.AppTest;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.OrderBean;
import com.tellerex.mall.bean.UnionGiftBean;
import com.tellerex.mall.ui.activity.ConfirmOrderActivity;
import com.tellerex.mall.ui.activity.MainActivity;
import com.tellerex.mall.ui.activity.NewOrderActivity;
import com.tellerex.mall.ui.activity.NewSelectGiftActivity;
import com.tellerex.mall.uiModify.fragment.MCartFragment;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 25-32: cart, confirm order, red packets, payment, orders and complaints, from the start. */
public class OrderJobsTest extends AppTest {

    @Test
    public void job25CartTabSavesQuantitiesDeletesSelectsAndClears() throws Exception {
        final Activity main = home(AppDriver.newUser());
        add(main, "104", 1);
        add(main, "107", 2);
        AppDriver.click(main, R.id.tab_post_icon);
        final ListView list = listIn(main, R.id.cart_list, 2);
        // The asserted totals give the prices: 402.00 for 104×1 plus 107×2, and 144.0 for 107×2
        // alone, make goods 107 cost 72 and goods 104 cost 258.
        assertEquals("总计:￥402.00 结算(3)", text(main, R.id.cart_list_total) + " " + text(main, R.id.cart_list_buy));

        // Row 0 rises to 104×2. The wait checks both the server's cart and the count, 2 + 2 = 4,
        // because the save is not immediate.
        tap(row(list, 0), R.id.cart_goods_num_add);
        AppDriver.waitUntil(() -> "104x2,107x2".equals(cart(main)) && text(main, R.id.cart_list_buy).equals("结算(4)"));
        // Unticking row 0 leaves only 107×2 selected: 2 × 72 = 144.0 over 2 items.
        tap(row(list, 0), R.id.cart_goods_cb_lyt);
        assertEquals("总计:144.0 结算(2)", text(main, R.id.cart_list_total) + " " + text(main, R.id.cart_list_buy));
        // quantity edits on a later row keep the rows: the totals come from each row's own sum
        tap(row(list, 1), R.id.cart_goods_num_reduction);
        AppDriver.waitUntil(() -> "104x2,107x1".equals(cart(main)) && text(main, R.id.cart_list_buy).equals("结算(3)"));
        // Ticking row 0 again gives 2 × 258 + 1 × 72 = 588.0 over 3 items.
        tap(row(list, 0), R.id.cart_goods_cb_lyt);
        assertEquals("总计:588.0 结算(3)", text(main, R.id.cart_list_total) + " " + text(main, R.id.cart_list_buy));
        tap(row(list, 1), R.id.cart_goods_num_add);
        AppDriver.waitUntil(() -> "104x2,107x2".equals(cart(main)) && text(main, R.id.cart_list_buy).equals("结算(4)"));
        tap(row(list, 0), R.id.cart_goods_cb_lyt);
        assertEquals("总计:144.0 结算(2)", text(main, R.id.cart_list_total) + " " + text(main, R.id.cart_list_buy));

        // ll_menu is the row's delete action. The adapter count falls from 4 to 3 with one goods
        // left, so it counts one row per goods plus two more.
        tap(row(list, 1), R.id.ll_menu);
        AppDriver.waitUntil(() -> "104x2".equals(cart(main)) && list.getAdapter().getCount() == 3);
        // title_left empties the whole cart, and the empty layout is awaited together with an
        // empty server cart.
        AppDriver.click(main, R.id.title_left);
        AppDriver.waitUntil(() -> "".equals(cart(main))
                && main.findViewById(R.id.cart_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals("购物车里还没有酒品", text(main, R.id.cart_empty_txt));
        AppDriver.click(main, R.id.cart_empty_go); // 去购买: back to the home tab
        AppDriver.settle();
        // After 去购买 the cart fragment stays in the manager, only hidden.
        assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag(MCartFragment.class.getName()).isHidden());
    }

    @Test
    public void job26OldCartTabFromGoodsDetailHomeButton() throws Exception {
        Activity main = home(AppDriver.newUser());
        add(main, "104", 1);
        add(main, "107", 2);
        add(main, "111", 1);
        // Opens the hot list's row at position 2 only to reach a goods detail screen.
        listIn(main, R.id.hot_goods_list, 3).performItemClick(null, 2, 0);
        Activity detail = AppDriver.next(main);
        AppDriver.click(detail, R.id.title_right); // 回到首页
        final Activity old = AppDriver.next(detail);
        assertEquals(MainActivity.class, old.getClass());
        // Robolectric's TabHost shadow keeps the indicators off the TabWidget: select the tab as a tap on it would.
        ((TabHost) old.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.FRAGMENT_TAG_CART);
        final ListView list = listIn(old, R.id.cart_list, 3);
        // With 258 and 2 × 72 from job 25, goods 111 accounts for the remaining 69.90.
        assertEquals("合计：￥471.90元", text(old, R.id.cart_list_total));

        // In edit mode quantity changes are held until title_right is tapped again. One more 104
        // then adds 258: 471.90 + 258 = 729.90.
        AppDriver.click(old, R.id.title_right); // edit
        tap(row(list, 0), R.id.cart_goods_num_add);
        AppDriver.click(old, R.id.title_right); // done: saves the quantities
        AppDriver.waitUntil(() -> "104x2,107x2,111x1".equals(cart(old))
                && text(old, R.id.cart_list_total).equals("合计：￥729.90元"));
        // Edit mode again, so cart_list_del acts on the row ticked next.
        AppDriver.click(old, R.id.title_right);
        ((CheckBox) row(list, 1).findViewById(R.id.cart_goods_cb)).setChecked(true);
        AppDriver.settle();
        AppDriver.click(old, R.id.cart_list_del);
        // The adapter count falls from 5 to 4 as goods 107 goes.
        AppDriver.waitUntil(() -> "104x2,111x1".equals(cart(old)) && list.getAdapter().getCount() == 4);
        tap(row(list, 1), R.id.ll_menu); // swipe delete
        AppDriver.waitUntil(() -> "104x2".equals(cart(old)) && list.getAdapter().getCount() == 3);

        AppDriver.click(old, R.id.cart_list_buy);
        Activity confirm = AppDriver.next(old);
        assertEquals(ConfirmOrderActivity.class, confirm.getClass());
        // Only 104×2 was left to buy. The confirm screen is closed unused, so the cart still holds
        // it for the clear step.
        confirm.finish();
        AppDriver.click(old, R.id.title_left); // 清空
        AppDriver.waitUntil(() -> "".equals(cart(old))
                && old.findViewById(R.id.cart_empty_layout).getVisibility() == View.VISIBLE);
        AppDriver.click(old, R.id.cart_empty_go); // 去购买
        // The old MainActivity switches back to its index tab instead of opening a new screen.
        AppDriver.waitUntil(() -> MainActivity.FRAGMENT_TAG_INDEX.equals(
                ((TabHost) old.findViewById(android.R.id.tabhost)).getCurrentTabTag()));
    }

    @Test
    public void job27ConfirmOrderWithAddressSalesmanAndFullReduction() throws Exception {
        Activity main = home(AppDriver.newUser());
        add(main, "101", 1);
        add(main, "107", 1);
        final Activity confirm = checkout(main);
        // 101 at 1188 plus 107 at 72 is 1260, past 1000, so 50 comes off: 1210.
        assertEquals("满1000,立减 ￥50元", text(confirm, R.id.money_cut_down));
        assertEquals("应付:￥1210元", text(confirm, R.id.order_price));
        assertEquals("广东广州市天河区测试路1号", text(confirm, R.id.order_address_tv));

        // The address dialog's typed text is what the order's address field must hold further
        // down.
        AppDriver.click(confirm, R.id.order_address_tv);
        Dialog address = ShadowDialog.getLatestDialog();
        ((EditText) address.findViewById(R.id.common_edit_dialog_edittext)).setText("天河路2号");
        assertTrue(address.findViewById(R.id.btn_confirm).performClick());
        // delivery_layout is the pay choice that ends as payment_code offline below.
        AppDriver.click(confirm, R.id.delivery_layout);
        // Submitting before a salesman is chosen only toasts, and the screen stays.
        AppDriver.click(confirm, R.id.confirm_order_btn);
        assertEquals("请选择业务员", toast());
        salesman(confirm);
        AppDriver.click(confirm, R.id.confirm_order_btn);
        AppDriver.waitUntil(confirm::isFinishing);
        assertEquals("购买成功", toast());

        Activity orders = AppDriver.next(confirm);
        assertEquals("待发货", text(orders, R.id.title_txt));
        listIn(orders, R.id.receive_goods_list, 2);
        // The new order is listed under state 20, and the server cart is emptied once it is
        // placed.
        JSONObject order = detail(main, orders(main, 20).getJSONObject(0).getString("order_id"));
        assertEquals("offline 1210.00 天河路2号", order.getString("payment_code") + " "
                + order.getString("order_amount") + " " + order.getString("address"));
        assertEquals("", cart(main));
    }

    /** A seckill order is never paid online, not even when the last order was. */
    @Test
    public void seckillOrderOffersNoOnlinePayment() throws Exception {
        Activity main = home(AppDriver.newUser());
        // pay_type is set to online beforehand, so the hidden alipay row and the toast below show
        // the seckill rule winning over the stored choice.
        sp(main).setString("pay_type", "online");
        AppDriver.click(main, R.id.index_act);
        Activity seckill = AppDriver.next(main);
        listIn(seckill, R.id.catagory_list_view, 1).performItemClick(null, 0, 0); // the running one
        Activity detail = AppDriver.next(seckill);
        AppDriver.settle();
        AppDriver.click(detail, R.id.buy_btn);
        // The buy dialog's positive button confirms the purchase and opens the confirm screen.
        assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        AppDriver.settle();
        Activity confirm = AppDriver.next(detail);
        AppDriver.settle();
        assertEquals(View.GONE, confirm.findViewById(R.id.alipay_layout).getVisibility());
        salesman(confirm);
        AppDriver.click(confirm, R.id.confirm_order_btn);
        // With online hidden and no pay choice made, submit is refused.
        assertEquals("请选择付款方式", toast());
    }

    /** Read-only on the seeded user: a direct buy opens the picker with its red packets; nothing is ordered. */
    @Test
    public void job28RedPacketsChosenByTheirRules() throws Exception {
        // 1188 less the 50 full reduction gives 1138 before any red packet.
        Activity confirm = buyNow(home(AppDriver.PHONE), "101", "1");
        assertEquals("应付:￥1138元", text(confirm, R.id.order_price));
        final Activity picker = AppDriver.next(confirm); // opens by itself: the user has red packets
        ListView packets = listIn(picker, R.id.select_gift_list_view, 2);
        // the normal ones, preselected
        AppDriver.waitUntil(() -> text(picker, R.id.select_gift_money).equals("￥ 15.0 元"));

        // With the normal packets ticked, the directed one is refused. Unticking both normal ones
        // lets it be picked, and ticking a normal one is then refused in turn, so the two kinds
        // exclude each other either way.
        pick(packets, "指定白酒满200元可用");
        assertEquals("普通红包不可与定向红包同时使用", toast());
        pick(packets, "全场无门槛");
        pick(packets, "全场满100元可用");
        pick(packets, "指定白酒满200元可用");
        AppDriver.waitUntil(() -> text(picker, R.id.select_gift_money).equals("￥ 20.0 元"));
        pick(packets, "全场无门槛");
        assertEquals("普通红包不可与定向红包同时使用", toast());
        AppDriver.click(picker, R.id.select_gift_confirm_btn);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the confirm screen by hand through its
        // shadow.
        shadowOf(confirm).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals("已优惠￥20.0元", text(confirm, R.id.order_coupon));
        // 1138 - 20 = 1118.
        assertEquals("应付￥1118元", text(confirm, R.id.order_price));
    }

    @Test
    public void job29PayOnlineStaysUnpaidUntilThePaymentAnswersPaid() throws Exception {
        Activity main = home(AppDriver.newUser());
        add(main, "107", 1);
        final Activity confirm = checkout(main);
        salesman(confirm);
        AppDriver.click(confirm, R.id.alipay_layout);
        AppDriver.click(confirm, R.id.confirm_order_btn);
        AppDriver.waitUntil(confirm::isFinishing);
        Activity pay = AppDriver.next(confirm);
        // One goods 107 at 72.
        assertEquals("￥72.00 元", text(pay, R.id.pay_money));
        AppDriver.click(pay, R.id.alipay_layout);
        // With PayTask's default answer the pay screen stays open, and the order stays unpaid.
        AppDriver.click(pay, R.id.pay_money_submit);
        AppDriver.settle();
        assertFalse(pay.isFinishing());
        // Leaving the pay screen lands on the unpaid order list.
        AppDriver.click(pay, R.id.title_left);
        Activity waitPay = AppDriver.next(pay);
        assertEquals("待付款", text(waitPay, R.id.title_txt));
        ListView list = listIn(waitPay, R.id.receive_goods_list, 2);
        // The id is read from state 10 now, to be compared after the app shows payment.
        String orderId = orders(main, 10).getJSONObject(0).getString("order_id");

        tap(row(list, 0), R.id.go_pay_order); // 去付款
        final Activity payAgain = AppDriver.next(waitPay);
        AppDriver.click(payAgain, R.id.alipay_layout);
        // PayTask answers paid only while this flag is on. finally resets it, so later tests get
        // the unpaid answer even if the wait fails.
        PayTask.setAnswerPaid(true);
        try {
            AppDriver.click(payAgain, R.id.pay_money_submit);
            AppDriver.waitUntil(payAgain::isFinishing);
        } finally {
            PayTask.setAnswerPaid(false);
        }
        assertEquals("支付成功", toast());
        assertEquals("待发货", text(AppDriver.next(payAgain), R.id.title_txt));
        // the stand-in tells the server nothing
        assertEquals(orderId, orders(main, 10).getJSONObject(0).getString("order_id"));
    }

    @Test
    public void job30OrderListsConfirmReceiptAndDelete() throws Exception {
        Activity main = home(AppDriver.newUser());
        // An offline order is listed under state 20 at once. ship then moves it on to awaiting
        // receipt.
        String orderId = order(main, "104|1", "offline", 20);
        ship(orderId);
        meTab(main);
        AppDriver.click(main, R.id.wait_recieve_layout);
        Activity receive = AppDriver.next(main);
        assertEquals("待收货", text(receive, R.id.title_txt));
        tap(row(listIn(receive, R.id.receive_goods_list, 2), 0), R.id.go_pay_order); // 确认收货
        confirmDialog("是否确认收货");
        AppDriver.waitUntil(() -> "操作成功".equals(toast()));
        // After receipt the order is listed under state 40, completed.
        assertEquals(orderId, orders(main, 40).getJSONObject(0).getString("order_id"));

        AppDriver.click(main, R.id.wait_complete_layout);
        Activity complete = AppDriver.next(main);
        assertEquals("已完成", text(complete, R.id.title_txt));
        ListView list = listIn(complete, R.id.receive_goods_list, 2);
        tap(row(list, 0), R.id.go_pay_order); // 删除订单
        confirmDialog("是否确定删除订单");
        // listIn saw more than 2 rows, so exactly 2 now means the deleted row left the list at
        // once, before the server is polled.
        assertEquals(2, list.getAdapter().getCount());
        AppDriver.waitUntil(() -> orders(main, 40).length() == 0);
    }

    @Test
    public void job31OrderDetailPayCancelRefundReceiveAndDelete() throws Exception {
        Activity main = home(AppDriver.newUser());
        String unpaid = order(main, "107|1", "online", 10);
        String paid = order(main, "110|1", "online", 20); // costs 0.00: paid when placed
        String sent = order(main, "104|1", "offline", 20);
        ship(sent);
        meTab(main);
        // openOrder opens the first order behind 待付款, the unpaid one.
        final Activity detail = openOrder(main, R.id.wait_pay_layout);
        assertEquals("付款 取消订单", text(detail, R.id.pay_order_btn) + " " + text(detail, R.id.cancel_order_btn));
        AppDriver.click(detail, R.id.pay_order_btn);
        Activity pay = AppDriver.next(detail);
        assertEquals("￥72.00 元", text(pay, R.id.pay_money));
        // Backing out of the pay screen finishes it and leaves the detail open for cancelling.
        AppDriver.click(pay, R.id.title_left);
        assertTrue(pay.isFinishing());
        AppDriver.click(detail, R.id.cancel_order_btn);
        AppDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The picked reason and the typed note end up joined in cancel_reason, as asserted below.
        reason(R.id.pop_reason_1, "重复下单");
        AppDriver.waitUntil(detail::isFinishing);
        assertEquals("操作成功", toast());
        assertEquals("已取消 不想买了：重复下单", state(main, unpaid, "cancel_reason"));

        // The paid zero-cost order is under 待发货. Its cancel button reads 退款 only once the detail
        // has loaded, hence the wait.
        final Activity refund = openOrder(main, R.id.wait_send_layout);
        AppDriver.waitUntil(() -> text(refund, R.id.cancel_order_btn).equals("退款"));
        AppDriver.click(refund, R.id.cancel_order_btn);
        reason(R.id.pop_reason_2, "不需要了");
        AppDriver.waitUntil(refund::isFinishing);
        assertEquals("订单退款成功", toast());
        // In reason_detail the picked reason's text and the note are joined with '|'.
        assertEquals("已退款 买多了|不需要了", state(main, paid, "reason_detail"));

        final Activity receive = openOrder(main, R.id.wait_recieve_layout);
        // A received-state detail offers a complaint on one button and receipt on the other.
        assertEquals("订单投诉 确认收货",
                text(receive, R.id.pay_order_btn) + " " + text(receive, R.id.cancel_order_btn));
        AppDriver.click(receive, R.id.cancel_order_btn);
        AppDriver.waitUntil(receive::isFinishing);
        assertEquals("确认收货成功", toast());
        final Activity complete = openOrder(main, R.id.wait_complete_layout);
        AppDriver.click(complete, R.id.cancel_order_btn); // 删除订单
        confirmDialog("是否确定删除订单");
        AppDriver.waitUntil(complete::isFinishing);
        assertEquals("操作成功", toast());
        // Nothing is left under state 40 after the delete.
        assertEquals(0, orders(main, 40).length());
    }

    @Test
    public void job32ComplaintOnAnOrder() throws Exception {
        Activity main = home(AppDriver.newUser());
        order(main, "107|1", "offline", 20);
        meTab(main);
        Activity detail = openOrder(main, R.id.wait_send_layout);
        AppDriver.click(detail, R.id.pay_order_btn); // 订单投诉
        Activity complaint = AppDriver.next(detail);
        // The complaint screen shows the order_sn, not the order_id.
        assertEquals("订单号：" + orders(main, 20).getJSONObject(0).getString("order_sn"),
                text(complaint, R.id.order_id));
        // An empty complaint is refused with a toast, and the screen stays.
        AppDriver.click(complaint, R.id.submit_btn);
        assertEquals("投诉内容不能为空", toast());
        AppDriver.type(complaint, R.id.content_et, "送货太慢");
        AppDriver.click(complaint, R.id.submit_btn);
        AppDriver.waitUntil(complaint::isFinishing);
        assertEquals("投诉已成功提交", toast());
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    public void onlineOrderCostingNothingSkipsThePayScreen() throws Exception {
        Activity main = home(AppDriver.newUser());
        add(main, "110", 1);
        final Activity confirm = checkout(main);
        assertEquals("应付:￥0元", text(confirm, R.id.order_price));
        salesman(confirm);
        AppDriver.click(confirm, R.id.alipay_layout);
        // Online is chosen, yet with 0 to pay the confirm screen goes straight to the order list,
        // not to the pay screen.
        AppDriver.click(confirm, R.id.confirm_order_btn);
        AppDriver.waitUntil(confirm::isFinishing);
        assertEquals("购买成功", toast());
        assertEquals(NewOrderActivity.class, AppDriver.next(confirm).getClass());
        String orderId = orders(main, 20).getJSONObject(0).getString("order_id");
        // The order still records online as its payment_code.
        assertEquals("online", detail(main, orderId).getString("payment_code"));
    }

    /** 结算 checks every row's purchase limit and point threshold before the confirm screen opens. */
    @Test
    public void checkoutStopsAtPurchaseAndPointLimits() throws Exception {
        final Activity main = home(AppDriver.newUser());
        // ship makes the order receivable, and the order_receive post confirms receipt directly on
        // the server, crediting the points.
        ship(order(main, "101|5", "offline", 20)); // its receipt earns 5 × 20 points
        server(main, "act=member_order&op=order_receive", "order_id",
                orders(main, 30).getJSONObject(0).getString("order_id"));
        add(main, "102", 5); // limited to 5 a user
        add(main, "105", 1); // for users with 100 points
        // After the draw the user holds at most 50 of the 100 points, under the 100 that goods 105
        // needs.
        server(main, "act=lottery&op=lottery"); // a draw spends 100 points and wins at most 50
        AppDriver.click(main, R.id.tab_post_icon);
        final ListView list = listIn(main, R.id.cart_list, 3);

        tap(row(list, 0), R.id.cart_goods_num_add);
        AppDriver.waitUntil(() -> toast().endsWith("限购5件")); // the server keeps 5, the row shows 6
        AppDriver.click(main, R.id.cart_list_buy);
        // 结算 names the row over its limit and stays on the cart.
        assertEquals("浓香型白酒 52度 500ml×6（限时折扣）限制购买5件", toast());
        // Deleting the 102 row leaves only the point-limited goods.
        tap(row(list, 0), R.id.ll_menu);
        AppDriver.waitUntil(() -> "105x1".equals(cart(main)) && list.getAdapter().getCount() == 3);
        AppDriver.click(main, R.id.cart_list_buy);
        assertEquals("精酿啤酒 330ml×24购买限制最少积分100", toast());
        // Neither refusal started an activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Read-only on the seeded user's red packets: nothing is ordered. */
    @Test
    public void redPacketThresholdAndActivityPacketsAlone() throws Exception {
        Activity confirm = buyNow(home(AppDriver.PHONE), "107", "1"); // none of the directed packet's goods
        final Activity picker = AppDriver.next(confirm);
        ListView packets = listIn(picker, R.id.select_gift_list_view, 2);
        pick(packets, "全场无门槛");
        pick(packets, "全场满100元可用");
        // Both normal packets start ticked, so picking them unticks both: 0.0.
        AppDriver.waitUntil(() -> text(picker, R.id.select_gift_money).equals("￥ 0.0 元"));
        pick(packets, "指定白酒满200元可用");
        // The directed packet needs 200 of its own goods, and goods 107 is none of them.
        assertEquals("未达到红包使用条件", toast());
        AppDriver.click(picker, R.id.select_all_layout); // selects every packet, the directed (activity) one too
        AppDriver.click(picker, R.id.select_gift_confirm_btn);
        assertEquals("活动红包只能单独使用 且同时只能使用一张", toast());
        // Confirm is refused and the picker stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void totalsFollowFullReductionBuyMoreAndFlashSale() throws Exception {
        Activity main = home(AppDriver.newUser());
        add(main, "101", 3); // 1188.00, 1150.00 each from 3
        add(main, "102", 1); // 498.00, same store: full reduction 50 from 1000
        add(main, "103", 1); // flash sale at 199.00: no discount applies
        AppDriver.click(main, R.id.tab_post_icon);
        listIn(main, R.id.cart_list, 3);
        AppDriver.click(main, R.id.cart_bottom_sel_all);
        // All rows start ticked, so the first select-all clears every tick. The second ticks all:
        // 3 × 1188 + 498 + 199 = 4261.00 over 5 items, before any discount.
        assertEquals("总计:￥0 结算(0)", text(main, R.id.cart_list_total) + " " + text(main, R.id.cart_list_buy));
        AppDriver.click(main, R.id.cart_bottom_sel_all);
        assertEquals("总计:4261.00 结算(5)", text(main, R.id.cart_list_total) + " " + text(main, R.id.cart_list_buy));

        AppDriver.click(main, R.id.cart_list_buy);
        final Activity confirm = AppDriver.next(main);
        AppDriver.settle();
        assertEquals("满1000,立减 ￥50元", text(confirm, R.id.money_cut_down));
        assertEquals("应付:￥4097元", text(confirm, R.id.order_price)); // 3564 + 498 - 50 - 3 × 38 + 199
        salesman(confirm);
        // baitiao_layout is the choice that ends as payment_code blank_note.
        AppDriver.click(confirm, R.id.baitiao_layout);
        AppDriver.click(confirm, R.id.confirm_order_btn);
        AppDriver.waitUntil(confirm::isFinishing);
        assertEquals(NewOrderActivity.class, AppDriver.next(confirm).getClass());
        JSONObject order = detail(main, orders(main, 20).getJSONObject(0).getString("order_id"));
        assertEquals("blank_note 4097.00", order.getString("payment_code") + " " + order.getString("order_amount"));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the cart tab and taps 结算: the confirm screen. */
    private static Activity checkout(Activity main) throws Exception {
        // listIn with 2 needs at least one goods row, since the count carries two extra rows.
        // settle lets the confirm screen load its data.
        AppDriver.click(main, R.id.tab_post_icon);
        listIn(main, R.id.cart_list, 2);
        AppDriver.click(main, R.id.cart_list_buy);
        Activity confirm = AppDriver.next(main);
        AppDriver.settle();
        return confirm;
    }

    private static void salesman(Activity confirm) throws Exception {
        // Item 1 of the salesman dialog list is chosen, and the button text then starts with 经纪人：.
        AppDriver.click(confirm, R.id.choose_yewuyuan);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.salemen_list)).performItemClick(null, 1, 0);
        assertTrue(text(confirm, R.id.choose_yewuyuan).startsWith("经纪人："));
    }

    /** Opens a goods of the home tab's hot list and buys it at once in the quantity given: the confirm screen. */
    private static Activity buyNow(Activity main, String goodsId, String quantity) throws Exception {
        ListView hot = listIn(main, R.id.hot_goods_list, 3);
        // The search starts at position 2 and has no bound of its own, so the goods must be in the
        // list.
        int p = 2;
        while (!goodsId.equals(((OrderBean) hot.getAdapter().getItem(p)).goods_id)) {
            p++;
        }
        hot.performItemClick(null, p, 0);
        Activity detail = AppDriver.next(main);
        AppDriver.settle();
        AppDriver.click(detail, R.id.buy_btn);
        // The dialog's quantity field is set directly before confirming.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cart_goods_num)).setText(quantity);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        AppDriver.settle();
        Activity confirm = AppDriver.next(detail);
        AppDriver.settle();
        return confirm;
    }

    /** Logs in from the launcher and waits until the home tab has stored the server's settings. */
    private static Activity home(String phone) throws Exception {
        AppDriver.signInForToday(phone);
        final Activity main = AppDriver.login(phone, AppDriver.PASSWORD);
        // all_pay_type is stored once the home tab's data has arrived, so later prefs reads,
        // login_key among them, find the session set.
        AppDriver.waitUntil(() -> !sp(main).getString("all_pay_type").isEmpty());
        return main;
    }

    private static LSharePreference sp(Activity a) {
        return LSharePreference.getInstance(a);
    }

    /** Posts to the server as the logged-in user; returns the reply, which must be a success. */
    private static JSONObject server(Activity a, String query, String... fields) throws Exception {
        // key and the stored login_key go first, then the caller's pairs, so home must have run
        // before any post.
        String[] all = new String[fields.length + 2];
        all[0] = "key";
        all[1] = sp(a).getString("login_key");
        System.arraycopy(fields, 0, all, 2, fields.length);
        JSONObject reply = new JSONObject(AppDriver.post(query, all));
        // The whole reply is the failure message when code is not 200.
        assertEquals(reply.toString(), 200, reply.getInt("code"));
        return reply;
    }

    private static void add(Activity a, String goodsId, int n) throws Exception {
        server(a, "act=member_cart&op=cart_add", "goods_id", goodsId, "buy_count", "" + n);
    }

    /** The server's cart as "goodsIdxqty,...". */
    private static String cart(Activity a) throws Exception {
        // An empty cart gives "", which the waits compare against.
        JSONArray list = server(a, "act=member_cart&op=cart_list").getJSONObject("datas").getJSONArray("cart_list");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            b.append(i > 0 ? "," : "").append(c.getString("goods_id")).append('x').append(c.getString("goods_num"));
        }
        return b.toString();
    }

    /** The server's order list of one state. */
    private static JSONArray orders(Activity a, int state) throws Exception {
        // Only page 0, size 10, is read. The jobs use 10 as unpaid, 20 as to be sent, 30 as
        // awaiting receipt and 40 as completed.
        return server(a, "act=member_order&op=order_list_combine", "state", "" + state, "pagenum", "0", "pagesize", "10")
                .getJSONObject("datas").getJSONArray("orderlist");
    }

    private static JSONObject detail(Activity a, String orderId) throws Exception {
        return server(a, "act=member_order&op=order_detail_combine", "order_id", orderId)
                .getJSONObject("datas").getJSONObject("order_info");
    }

    /** Places an order on the server, with the first salesman, for "goodsId|qty"; returns its id. */
    private static String order(Activity a, String goods, String pay, int state) throws Exception {
        // cart_id carries "goodsId|qty" with ifcart 0, salesman 1, an empty message and no red
        // packet.
        server(a, "act=member_buy&op=buy", "ifcart", "0", "cart_id", goods, "pay_name", pay, "saleman_id", "1",
                "address", "测试路1号", "message", "", "gift_id", "");
        // Returns whichever order heads that state's list.
        return orders(a, state).getJSONObject(0).getString("order_id");
    }

    /**
     * The store ships the order. It does so outside the app: the stand-in server counts an order as
     * sent ship_after_minutes after it was placed, so the order's time is moved back a day (the
     * server runs in this JVM, started by AppDriver.setUp).
     */
    private static void ship(String orderId) throws Exception {
        // Store is loaded through the system class loader, and orders is a static field, hence
        // get(null).
        Field orders = ClassLoader.getSystemClassLoader().loadClass("mallserver.Store").getDeclaredField("orders");
        orders.setAccessible(true);
        for (Object o : (List<?>) orders.get(null)) {
            Field id = o.getClass().getDeclaredField("id");
            Field time = o.getClass().getDeclaredField("stateTime");
            id.setAccessible(true);
            time.setAccessible(true);
            // Ids are compared as strings through String.valueOf. The first match is moved back
            // 86400 time units, a day counted in seconds, and the search stops there.
            if (orderId.equals(String.valueOf(id.get(o)))) {
                time.setLong(o, time.getLong(o) - 86400);
                return;
            }
        }
        // No matching order means the server holds no such id.
        throw new AssertionError("order " + orderId + " is not in this JVM's stand-in server");
    }

    /** From the 我的 tab: opens the order list behind one of its order buttons, then its first order. */
    private static Activity openOrder(Activity main, int button) throws Exception {
        AppDriver.click(main, button);
        Activity list = AppDriver.next(main);
        // Position 1 is the first order after the list's header.
        listIn(list, R.id.receive_goods_list, 2).performItemClick(null, 1, 0);
        Activity detail = AppDriver.next(list);
        AppDriver.settle();
        return detail;
    }

    /** An order's state label on the server and one more field of its detail. */
    private static String state(Activity a, String orderId, String field) throws Exception {
        JSONObject o = detail(a, orderId);
        return o.getString("order_state") + " " + o.getString(field);
    }

    /** In the open reason dialog: picks a reason, types a note and confirms. */
    private static void reason(int reason, String note) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each click must be handled, or performClick returns false and the assertion fails.
        assertTrue(dialog.findViewById(reason).performClick());
        ((EditText) dialog.findViewById(R.id.cancel_reason_msg)).setText(note);
        assertTrue(dialog.findViewById(R.id.dialog_positive_button).performClick());
        AppDriver.settle();
    }

    private static void meTab(Activity main) throws Exception {
        // Child 4 of the tab bar is taken as the 我的 tab.
        assertTrue(((ViewGroup) main.findViewById(R.id.mainTabBar)).getChildAt(4).performClick());
        AppDriver.settle();
    }

    /** Checks the title of the open confirm dialog and taps 确定. */
    private static void confirmDialog(String title) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is checked before confirming, so the wrong dialog fails the job instead of
        // being confirmed.
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertTrue(dialog.findViewById(R.id.dialog_confirm_positive_button).performClick());
        AppDriver.settle();
    }

    /** Taps the red packet with this description in the picker's list. */
    private static void pick(ListView packets, String detail) throws Exception {
        // The first and last adapter positions are skipped, so only the rows between them are
        // compared.
        for (int p = 1; p < packets.getAdapter().getCount() - 1; p++) {
            if (detail.equals(((UnionGiftBean.PacketInfo) packets.getAdapter().getItem(p)).gift_detail)) {
                packets.performItemClick(null, p, 0);
                AppDriver.settle();
                return;
            }
        }
        throw new AssertionError("no red packet " + detail);
    }

    /** Waits until the list found by id in the activity holds more than n rows (headers included). */
    private static ListView listIn(final Activity a, final int id, final int n) throws Exception {
        // The view and its adapter are checked for null first, so the wait also covers a screen
        // still being built.
        AppDriver.waitUntil(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null
                && ((ListView) a.findViewById(id)).getAdapter().getCount() > n);
        return (ListView) a.findViewById(id);
    }

    /** Scrolls to data row i (after the list's header) and returns its view. */
    private static View row(ListView list, int i) throws Exception {
        list.setSelection(i + 1);
        AppDriver.settle();
        // ListView children cover only the visible rows, so the child index is the position less
        // the first visible one.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private static void tap(View parent, int id) throws Exception {
        // performClick returning true shows a click listener handled the tap.
        assertTrue(parent.findViewById(id).performClick());
        AppDriver.settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // String.valueOf turns no toast into "null", so equals and endsWith fail plainly instead
        // of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
