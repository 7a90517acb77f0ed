/*
 * Shows the detail of one order and lets the user act on it, depending on the state code that
 * arrives with the order id in the intent. onLCreate sets up the title bar and views, labels the
 * two bottom buttons by state and then requests the detail. doHttp builds each server request, and
 * onResultHandler handles each reply, matched by the same request code. The button labels are the
 * shared state that drives actions: onClick compares label text to pick pay, complaint, delete,
 * cancel, receive or refund, and setData may relabel the cancel button. The reason dialogs
 * reassign the popReason fields, cancelReasonMsg and dialog, so those are only usable after such a
 * dialog has been shown.
 */
package com.tellerex.mall.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.CancelReasonBean;
import com.tellerex.mall.bean.NewOrderBean;
import com.tellerex.mall.handler.HttpNewOrderDetailHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.NewOrderDetailAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.uiModify.activity.ModifyGoodsDetailActivity;
import com.tellerex.mall.util.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for goods-row taps, for clicks on both bottom buttons and on the
 * reason-dialog views, and for the XListView pull callbacks, which are empty here.
 */
public class UnionOrderDetaiActivity extends LActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener {

    /**
     * Supplies the "login_key" value that every request in doHttp sends as "key".
     */
    private LSharePreference sp ;

    private TitleBar titleBar ;

    /** 订单详情 */
    private XListView listView ;
    /**
     * Header and footer rows are inflated into the list, so they take list positions ahead of and
     * after the goods rows.
     */
    private View mListHeaderView ;
    private View mListFooterView ;
    private TextView orderName ;
    private TextView orderPhone ;
    private TextView orderAddress ;
    private TextView orderType ;
    private TextView orderUse ;
    private TextView orderNum ;
    private TextView orderTime ;
    private TextView orderMsg ;
    private TextView orderMoney ;
    private TextView orderCoupon ;
    private TextView wine_gift_money ;
    private TextView wine_point_layout ;
    private TextView pay_type ;

    // 是否显示
    private LinearLayout pointLabel ;
    private LinearLayout giftLabel ;




    private Button pay_order_btn ;
    private Button cancel_order_btn ;

    /** 取消订单布局 */
    private TextView popResson ;
    private TextView popReason1 ;
    private TextView popReason2 ;
    private TextView popReason3 ;
    private TextView popReasonHide ;

    private EditText cancelReasonMsg ;

    private List<NewOrderBean> orderList = new ArrayList<>() ;

    /**
     * Taken from the intent; used for the detail request and for cancel (request 5), while delete,
     * receive and refund send orderBean.order_id instead.
     */
    private String order_id ;
    /**
     * State code string from the intent ("10" to "50"). It picks the button labels in initData and
     * the price wording in setData; it is not updated from the server reply.
     */
    private String state ;



    /**
     * Starts as an empty bean and is replaced by the server's copy once GET_ORDER_DETAIL succeeds;
     * pay, complaint, delete, receive and refund read their ids from it.
     */
    private NewOrderBean orderBean = new NewOrderBean() ;


    // http
    private HttpNewOrderDetailHandler httpOrderDetailHandler ;
    private NewOrderDetailAdapter orderDetailAdapter ;

    /**
     * Holds the most recently created dialog, whether the delete confirmation or a reason dialog;
     * the refund and cancel success paths dismiss whatever it holds.
     */
    private Dialog dialog ;
    /**
     * Cancel reasons from the CANCEL_ORDER_REASON reply, passed on to the reason dialog.
     */
    private List<CancelReasonBean> list ;


    @Override
    protected void onLCreate(Bundle arg0) {

        // The layout must be inflated before initTitleBar and initView look up views in it.
        setContentView(R.layout.new_order_detail_layout);

        initTitleBar();
        initView() ;
        // Runs after initView because it writes labels onto the two buttons that initView looks
        // up.
        initData() ;

        // Request 0 loads the order detail; setData fills the screen only when the reply succeeds.
        this.doHttp(0);


    }

    /**
     * 初始化数据
     */
    private void initData(){

        this.httpOrderDetailHandler = new HttpNewOrderDetailHandler(UnionOrderDetaiActivity.this) ;
        this.sp = LSharePreference.getInstance(this);

        this.order_id = getIntent().getStringExtra("order_id");

        this.state = getIntent().getStringExtra("state") ;

        // Example: state "30" labels the cancel button "确认收货" and the pay button "订单投诉", so a tap
        // on the cancel button then sends request 2. An unknown state keeps the labels from the
        // layout.
        if("10".equals(this.state)){
            this.pay_order_btn.setText("付款");
            this.cancel_order_btn.setText("取消订单");
        }else if("20".equals(this.state)){
            this.pay_order_btn.setText("订单投诉");
            this.cancel_order_btn.setText("取消订单");
        }else if("30".equals(this.state)){
            this.cancel_order_btn.setText("确认收货");
            this.pay_order_btn.setText("订单投诉");
        }else if("40".equals(this.state)){
            this.pay_order_btn.setText("订单投诉");
            this.cancel_order_btn.setText("删除订单");
        }else if("50".equals(this.state)){
            this.pay_order_btn.setText("订单投诉");
            this.cancel_order_btn.setText("删除订单");
        }
    }

    /**
     * Each request code builds its own parameter map and calls a different op on the service URL;
     * the same code is passed to request so that onResultHandler's switch can tell the replies
     * apart.
     */
    private void doHttp(int requestcode){

        Map<String, String> params = new HashMap<String, String>();

        switch (requestcode){
            case 0:
                params.put("key", this.sp.getString("login_key"));
                params.put("order_id", this.order_id);

                this.httpOrderDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=member_order&op=order_detail_combine", params), HttpNewOrderDetailHandler.GET_ORDER_DETAIL);
                break ;
            case 1:
                // 删除订单
                params.put("key" , this.sp.getString("login_key"));
                // Uses the id from the loaded bean, not the intent id, so this depends on the
                // detail having loaded first.
                params.put("order_id" , this.orderBean.order_id);

                this.httpOrderDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=member_order&op=order_delet", params), 1);
                break ;
            case 2:
                // 确认收货
                params.put("key" , this.sp.getString("login_key"));
                params.put("order_id" , this.orderBean.order_id);

                this.httpOrderDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=member_order&op=order_receive", params), HttpNewOrderDetailHandler.RECEIVE_ORDER_DETAIL);
                break ;
            case 3:
                // 取消订单
                params.put("key" , this.sp.getString("login_key"));

                // Only fetches the list of cancel reasons; the cancel itself is sent later as
                // request 5, from the dialog that this reply opens.
                this.httpOrderDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=member_order&op=get_cancel_reason", params), HttpNewOrderDetailHandler.CANCEL_ORDER_REASON);
                break ;
            case 4:
                // 退款
                params.put("key" , this.sp.getString("login_key"));
                params.put("order_id" , this.orderBean.order_id);
                // Joins the chosen reason label and the typed text with "|", e.g. "买错了|too slow".
                params.put("msg" , this.popReasonHide.getText().toString() + "|" + this.cancelReasonMsg.getText().toString());

                this.httpOrderDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=member_order&op=refund_order", params), HttpNewOrderDetailHandler.PAY_BACK_MONEY);

                break ;
            case 5:
                // 取消订单
                params.put("key" , this.sp.getString("login_key"));
                params.put("order_id" , this.order_id);
                // Sends the text of the chosen reason label, copied into popReasonHide by onClick,
                // under "reason_id".
                params.put("reason_id" , this.popReasonHide.getText().toString());
                params.put("msg" , this.cancelReasonMsg.getText().toString());

                this.httpOrderDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=member_order&op=order_cancel", params), HttpNewOrderDetailHandler.CANCEL_ORDER);

                break ;
        }
    }

    private void initTitleBar() {

        // Creates the title bar only on the first call, so repeated calls just reset the title and
        // back button.
        if(titleBar == null){
            titleBar = new TitleBar(this , getWindow().getDecorView().findViewById(android.R.id.content));
        }
        titleBar.setTitle(getString(R.string.order_detail_title));

        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
    }

    private void initView() {

        listView = (XListView) findViewById(R.id.wait_pay_detail_list);
        // Both pull gestures are switched off, matching the empty onRefresh and onLoadMore.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);

        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListHeaderView = lif.inflate(R.layout.new_order_detail_header_layout, listView, false);
        this.mListFooterView = lif.inflate(R.layout.new_order_detail_footer_layout, listView, false);

        // Passing false makes the header and footer unselectable, yet they still count in item
        // positions, which onItemClick offsets.
        listView.addHeaderView(mListHeaderView, null, false);
        listView.addFooterView(mListFooterView, null, false);

        orderName = (TextView) findViewById(R.id.order_name);
        orderPhone = (TextView) findViewById(R.id.order_phone);
        orderAddress = (TextView) findViewById(R.id.order_address);
        orderType = (TextView) findViewById(R.id.order_type);
        orderUse = (TextView) findViewById(R.id.gift_use);
        orderNum = (TextView) findViewById(R.id.order_num);
        orderTime = (TextView) findViewById(R.id.order_time);
        orderMsg = (TextView) findViewById(R.id.order_back_info);
        orderMoney = (TextView) findViewById(R.id.order_price);
        orderCoupon = (TextView) findViewById(R.id.order_coupon);
        wine_gift_money = (TextView) findViewById(R.id.wine_gift_money);
        wine_point_layout = (TextView) findViewById(R.id.wine_point);
        pay_type = (TextView) findViewById(R.id.pay_type);
        // 积分抵现  提货券抵现
        giftLabel = (LinearLayout) findViewById(R.id.wine_gift_money_layout) ;
        pointLabel = (LinearLayout) findViewById(R.id.wine_point_layout);






        pay_order_btn = (Button) findViewById(R.id.pay_order_btn);
        cancel_order_btn = (Button) findViewById(R.id.cancel_order_btn);

        // Both buttons route into onClick, which decides what to do from their current label text.
        pay_order_btn.setOnClickListener(this);
        cancel_order_btn.setOnClickListener(this);


    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);

        // Each branch handles the reply to the doHttp case that used the same request code; case 1
        // is the delete request.
        switch (requestId){
            case HttpNewOrderDetailHandler.GET_ORDER_DETAIL:
                // The bean is taken only when the status is 200 and an object came back; otherwise
                // the screen keeps its layout defaults.
                if(msg != null && msg.getWhat() == 200 && msg.getObj() != null){

                    this.orderBean = (NewOrderBean) msg.getObj() ;
                    setData(this.orderBean);
                }

                break ;
            case 1:
                // Delete succeeded: close the detail screen. On failure the server's message text
                // is passed to T.ss; a null message produces no feedback.
                if(msg != null && msg.getWhat() == 200){
                    T.ss("操作成功");

                    UnionOrderDetaiActivity.this.finish();
                }else if (msg != null) {

                    T.ss(msg.getStr());
                }
                break ;
            case HttpNewOrderDetailHandler.RECEIVE_ORDER_DETAIL:
                // 确认收货
                if(msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())){
                    T.ss("确认收货成功");

                    UnionOrderDetaiActivity.this.finish();
                }else {
                    T.ss("确认收货失败");
                }
                break ;
            case HttpNewOrderDetailHandler.CANCEL_ORDER_REASON:
                // 取消订单
                if(msg != null && msg.getWhat() == 200){
                    // On success the reasons fill the first two labels of the cancel dialog.
                    this.list = msg.getList() ;

                    this.showConfirmDialog(this.list);
                }else{
                    T.ss("订单取消失败") ;
                }
                break ;
            case HttpNewOrderDetailHandler.PAY_BACK_MONEY:
                // 退款
                if(msg != null && msg.getWhat() == 200 && "1".equals(msg.getStr())){
                    T.ss("订单退款成功");
                    // The reason dialog is dismissed before finishing; on failure it stays open so
                    // the user can retry.
                    this.dialog.dismiss();

                    UnionOrderDetaiActivity.this.finish();
                }else {
                    T.ss("订单退款失败");
                }
                break ;
            case HttpNewOrderDetailHandler.CANCEL_ORDER:
                // 取消订单
                if(msg != null && msg.getWhat() == 200){
                    T.ss("操作成功");
                    // Same pattern as refund: the reason dialog closes only after a successful
                    // cancel.
                    this.dialog.dismiss();

                    UnionOrderDetaiActivity.this.finish();
                }else if (msg != null) {
                    T.ss(msg.getStr());
                }
                break ;
        }
    }

    private void setData(NewOrderBean orderBean){

        // An online-paid order in state "20" turns the cancel button into "退款", so later taps open
        // the fixed-reason dialog and send request 4 instead of fetching reasons.
        if("online".equals(orderBean.payment_code) && "20".equals(this.state)){
            this.cancel_order_btn.setText("退款");
        }

        orderName.setText("收货人：" + orderBean.reciver_name);
        orderPhone.setText("联系方式：" + orderBean.phone);
        orderAddress.setText("收货地址：" + orderBean.address);
        orderType.setText(Html.fromHtml("订单状态：<font color=#ED323F>" + orderBean.order_state + "</font>"));


        // Only the exact string "0" counts as no voucher; any other value, even an empty one, is
        // shown followed by "元".
        if("0".equals(orderBean.total_voucher_price)){
            this.orderUse.setText("红包使用：未使用");
        }else{
            this.orderUse.setText("红包使用：" + orderBean.total_voucher_price + "元");
        }

        // 订单编号
        orderNum.setText("订单编号：" + orderBean.order_sn);
        orderTime.setText("订单时间：" + orderBean.add_time);
        // Maps the payment code to a label; any other code leaves the label without a method.
        if("offline".equals(orderBean.payment_code)){
            this.pay_type.setText("付款方式：货到付款");
        }else if("online".equals(orderBean.payment_code)){
            this.pay_type.setText("付款方式：线上支付");
        }else if("blank_note".equals(orderBean.payment_code)){
            this.pay_type.setText("付款方式：白条支付");
        }else{
            this.pay_type.setText("付款方式：");
        }



        // INVISIBLE hides the cancel button but keeps its space; values other than "1" and "0"
        // leave the visibility unchanged.
        if("1".equals(orderBean.is_show)){
            this.cancel_order_btn.setVisibility(View.VISIBLE);
        }else if("0".equals(orderBean.is_show)){
            this.cancel_order_btn.setVisibility(View.INVISIBLE);
        }

        orderMsg.setText(orderBean.message);

        // State "10" shows the amount as still to pay; every other state shows it as paid.
        if("10".equals(this.state)){
        orderMoney.setText("应付：￥" + orderBean.order_amount);
        }else{
            orderMoney.setText("实付款：￥" + orderBean.order_amount);
        }


        orderCoupon.setText("已优惠：￥" + orderBean.total_voucher_price);

        // The gift-money and points rows are hidden only when the value is exactly "0"; otherwise
        // the row shows the value plus its unit.
        if("0".equals(orderBean.goods_total_voucher)){
            giftLabel.setVisibility(View.GONE);
        }else{
            giftLabel.setVisibility(View.VISIBLE);
            wine_gift_money.setText(orderBean.goods_total_voucher + "元");
        }

        if("0".equals(orderBean.goods_total_points)){
            pointLabel.setVisibility(View.GONE);
        }else{
            pointLabel.setVisibility(View.VISIBLE);
            wine_point_layout.setText(orderBean.goods_total_points + "分");
        }


        // A new adapter is built on each successful load, replacing any earlier one.
        this.orderDetailAdapter = new NewOrderDetailAdapter(UnionOrderDetaiActivity.this , orderBean.goods_data);
        this.listView.setAdapter(orderDetailAdapter);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Class<ModifyGoodsDetailActivity> c = ModifyGoodsDetailActivity.class ;
        // Positions count the rows placed ahead of the goods; subtracting 2 maps the first goods
        // row, at position 2, to adapter index 0.
        NewOrderBean.goods bean = (NewOrderBean.goods) this.orderDetailAdapter.getItem(position - 2);
        String goods_id = bean.goods_id ;

        // Opens the goods detail screen with the tapped item's goods_id as the "goods_id" extra.
        getJumpIntent(c , goods_id);
    }

    private void getJumpIntent(Class<?> cls , String args){

        Intent intent = new Intent(this, cls);
        intent.putExtra("goods_id" , args);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            // Each reason label marks itself as selected, resets the other two, and copies its
            // text into the hidden popReasonHide view, which holds the current choice.
            case R.id.pop_reason_1 :
                this.popReason1.setBackgroundResource(R.drawable.round_corner_bg_shape_clicked);
                this.popReason2.setBackgroundResource(R.drawable.round_corner_bg_shape);
                this.popReason3.setBackgroundResource(R.drawable.round_corner_bg_shape);

                this.popReason1.setTextColor(getResources().getColor(R.color.color_white));
                this.popReason2.setTextColor(getResources().getColor(R.color.color_black));
                this.popReason3.setTextColor(getResources().getColor(R.color.color_black));

                this.popReasonHide.setText(this.popReason1.getText());
                break ;
            case R.id.pop_reason_2 :
                this.popReason2.setBackgroundResource(R.drawable.round_corner_bg_shape_clicked);
                this.popReason1.setBackgroundResource(R.drawable.round_corner_bg_shape);
                this.popReason3.setBackgroundResource(R.drawable.round_corner_bg_shape);

                this.popReason1.setTextColor(getResources().getColor(R.color.color_black));
                this.popReason2.setTextColor(getResources().getColor(R.color.color_white));
                this.popReason3.setTextColor(getResources().getColor(R.color.color_black));
                this.popReasonHide.setText(this.popReason2.getText());
                break ;
            case R.id.pop_reason_3 :
                this.popReason3.setBackgroundResource(R.drawable.round_corner_bg_shape_clicked);
                this.popReason1.setBackgroundResource(R.drawable.round_corner_bg_shape);
                this.popReason2.setBackgroundResource(R.drawable.round_corner_bg_shape);

                this.popReason1.setTextColor(getResources().getColor(R.color.color_black));
                this.popReason2.setTextColor(getResources().getColor(R.color.color_black));
                this.popReason3.setTextColor(getResources().getColor(R.color.color_white));
                this.popReasonHide.setText(this.popReason3.getText());

                break ;
            case R.id.dialog_positive_button:

                // An empty hidden view means no reason label has been tapped yet.
                if(TextUtils.isEmpty(this.popReasonHide.getText())){
                    T.ss("请选择取消原因") ;
                }else {
                    // The cancel button's label decides between refund (4) and cancel (5). The
                    // dialog stays open until the request succeeds, then it closes and the activity finishes.
                    if("退款".equals(this.cancel_order_btn.getText().toString())){
                        this.doHttp(4) ;// 退款
                    }else if("取消订单".equals(this.cancel_order_btn.getText().toString())){

                        this.doHttp(5);
                    }

                }


                break ;
            case R.id.dialog_negative_button:
                // Clears the choice so it does not carry over to the next dialog.
                this.popReasonHide.setText("");
                this.dialog.dismiss();
                break ;
            case R.id.pay_order_btn:
                // The pay button opens payment while its label is "付款" and a complaint screen
                // while it is "订单投诉"; any other label does nothing.
                if("付款".equals(this.pay_order_btn.getText())){

                    this.confirmPay();
                }else if("订单投诉".equals(this.pay_order_btn.getText())){

                    Intent intent = new Intent(UnionOrderDetaiActivity.this , ComplaintsActivity.class);
                    intent.putExtra("order_sn" , this.orderBean.order_sn);
                    intent.putExtra("order_id" , this.orderBean.order_id);
                    startActivity(intent);
                }


                break ;
            case R.id.cancel_order_btn:
                // Example: with the label "取消订单" a tap sends request 3 for the reason list, and
                // the reply opens the dialog; with "删除订单" a local confirmation dialog opens first.
                if("删除订单".equals(this.cancel_order_btn.getText())){
                    this.cancelOrder();
                }else if("取消订单".equals(this.cancel_order_btn.getText().toString())){
                    this.doHttp(3) ;
                }else if("确认收货".equals(cancel_order_btn.getText())){
                    // 确认收货
                    this.doHttp(2) ;
                }else if("退款".equals(cancel_order_btn.getText())){
                    this.showConfirmDialog() ;
                }
                break ;
        }

    }

    /**
     * 确认支付
     */
    private void confirmPay() {

        // Hands the loaded amount, pay_sn, title and body to PayActivity, with type "confirm".
        Intent intent = new Intent();
        intent.setClass(UnionOrderDetaiActivity.this , PayActivity.class);

            intent.putExtra("money", this.orderBean.order_amount);
            intent.putExtra("pay_sn", this.orderBean.pay_sn);
            intent.putExtra("goods_title", this.orderBean.pay_title);
            intent.putExtra("goods_detail", this.orderBean.pay_body);

        intent.putExtra("type", "confirm");
        startActivity(intent);
    }

    /**
     * Builds the delete confirmation dialog; only confirming it sends request 1.
     */
    private void cancelOrder(){

        this.dialog = new Dialog(UnionOrderDetaiActivity.this, R.style.CancelDialog);
        dialog.setContentView(R.layout.delete_order_dialog);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The dialog is 100 px narrower than the screen, e.g. 980 px on a 1080 px wide display.
        lp.width = width - 100;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        // Touches outside the dialog do not close it, so only its two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        TextView title = (TextView)dialog.findViewById(R.id.dialog_title) ;
        title.setText("是否确定删除订单");
        TextView message = (TextView)dialog.findViewById(R.id.confirm_dialog_text) ;
        message.setVisibility(View.GONE);
        Button cancelDialogBtn = (Button)dialog.findViewById(R.id.dialog_confirm_nagetive_button) ;
        cancelDialogBtn.setText("取消");
        Button confirmBtn = (Button)dialog.findViewById(R.id.dialog_confirm_positive_button);
        confirmBtn.setText("确定");
        cancelDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike cancel and refund, this dialog closes at once, before the server replies;
                // the outcome is handled in onResultHandler case 1.
                UnionOrderDetaiActivity.this.doHttp(1) ;

                dialog.dismiss();
            }
        });

    }

    /**
     * Builds the cancel dialog and points the popReason fields, cancelReasonMsg and dialog at its
     * views, which onClick and doHttp then read. The first two labels take the server's reasons
     * when present; the third label, and any label with no matching reason, keeps its layout text.
     */
    public void showConfirmDialog(final List<CancelReasonBean> list) {

        this.dialog = new Dialog(UnionOrderDetaiActivity.this, R.style.CancelDialog);
        dialog.setContentView(R.layout.cancel_order_dialog_layout);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        this.popResson = (TextView) dialog.findViewById(R.id.pop_reason);
        this.popReason1 = (TextView) dialog.findViewById(R.id.pop_reason_1);
        this.popReason2 = (TextView) dialog.findViewById(R.id.pop_reason_2);
        this.popReason3 = (TextView) dialog.findViewById(R.id.pop_reason_3);
        this.popReasonHide = (TextView) dialog.findViewById(R.id.pop_reason_hide);
        this.cancelReasonMsg = (EditText) dialog.findViewById(R.id.cancel_reason_msg);
        if(list != null && list.size() != 0){
            this.popReason1.setText(list.get(0).reason);
            if(list.size() > 1){
                this.popReason2.setText(list.get(1).reason);
            }
        }

        this.popReason1.setOnClickListener(this);
        this.popReason2.setOnClickListener(this);
        this.popReason3.setOnClickListener(this);
        Button okBtn = (Button) dialog.findViewById(R.id.dialog_positive_button);
        Button canclebtn = (Button) dialog.findViewById(R.id.dialog_negative_button);
        okBtn.setOnClickListener(this);
        canclebtn.setOnClickListener(this);
    }

    /**
     * Refund version of the reason dialog; it fills the first two labels with fixed reasons
     * instead of a server list, and its positive button leads to request 4 while the cancel button
     * reads "退款".
     */
    public void showConfirmDialog() {

        this.dialog = new Dialog(UnionOrderDetaiActivity.this, R.style.CancelDialog);
        dialog.setContentView(R.layout.cancel_order_dialog_layout);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        this.popResson = (TextView) dialog.findViewById(R.id.pop_reason);
        this.popReason1 = (TextView) dialog.findViewById(R.id.pop_reason_1);
        this.popReason2 = (TextView) dialog.findViewById(R.id.pop_reason_2);
        this.popReason3 = (TextView) dialog.findViewById(R.id.pop_reason_3);
        this.popReasonHide = (TextView) dialog.findViewById(R.id.pop_reason_hide);
        this.cancelReasonMsg = (EditText) dialog.findViewById(R.id.cancel_reason_msg);

        this.popReason1.setText("买错了");
        this.popReason2.setText("买多了");
        this.popReason1.setOnClickListener(this);
        this.popReason2.setOnClickListener(this);
        this.popReason3.setOnClickListener(this);
        Button okBtn = (Button) dialog.findViewById(R.id.dialog_positive_button);
        Button canclebtn = (Button) dialog.findViewById(R.id.dialog_negative_button);
        okBtn.setOnClickListener(this);
        canclebtn.setOnClickListener(this);
    }

    @Override
    public void onRefresh(XListView xListView) {

    }

    @Override
    public void onLoadMore(XListView xListView) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the StatService.onPause call below so the statistics library sees when this
        // screen is in the foreground.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
