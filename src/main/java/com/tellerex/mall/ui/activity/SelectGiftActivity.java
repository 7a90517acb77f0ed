/*
 * Lets the user choose which red packets (gifts) to apply to an order, then returns that choice to
 * the calling screen. At creation it reads the order total and the gift list from the intent. A
 * background thread then pre-selects ordinary gifts greedily against the total and posts to
 * mHandler, which binds the list on the main thread. Each change to a selection sets
 * GiftBean.hasSelect, refreshes the adapter and calls initViewDisplay. initViewDisplay's thread
 * recounts selectList and totalGiftMoney, then posts to handler to show the sum. The confirm
 * button checks the mix of voucher types and returns both lists as the result.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GiftBean;
import com.tellerex.mall.handler.HttpGetGiftHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.GiftAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.TitleBar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：选择红包
 */
public class SelectGiftActivity extends LActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private Button cancelButton;       //暂不使用红包
    private Button confirmButton;      //确定使用红包
    private HttpGetGiftHandler httpGetGiftHandler;
    private TextView giftMoneyTextView;
    private XListView listView;        //我的红包列表view
    /**
     * Built only by the message-0 handler or by a 200 response; bulk actions and item clicks call
     * notifyDataSetChanged on it.
     */
    private GiftAdapter giftAdapter = null;
    private List<GiftBean> giftList = new ArrayList<GiftBean>();         //红包列表
    /**
     * Gifts whose hasSelect was set at the last countSelectList; each count replaces the whole
     * list rather than editing it.
     */
    private List<GiftBean> selectList = new ArrayList<GiftBean>();       //选中的红包列表
    private LSharePreference sp;
    /**
     * Sum of gift_money over the selected gifts at the last count; null until the first count
     * finishes.
     */
    private Float totalGiftMoney;      //选择红包减免金额
    /**
     * Shared by the title-bar button and select_all_layout; it decides whether the next tap of
     * either one selects or clears.
     */
    private Boolean isSelect = false;
    /**
     * Parsed both by BigDecimal in selGift and by Float.parseFloat in item clicks, so a
     * non-numeric value throws.
     */
    private String totalPrice = "";         //订单总金额
    private LinearLayout selectAllGiftLyout;         //全选布局
    private LinearLayout disSelectAllGiftLyout;      //反选布局
    /**
     * thread runs selGift once; countthread is replaced on every initViewDisplay call.
     */
    private Thread thread, countthread;             //初始化时预先计算页面值
    public static final int REQUEST_GIFT_LIST = 100;
    public static final int RESPONSE_GIFT_LIST = 101;
    /**
     * Bundle keys of the result: the selected gifts, and the full list with its hasSelect marks.
     */
    public static final String RESULT_SELECT_GIFT_LIST = "RESULT_SELECT_GIFT_LIST";
    public static final String GIFT_LIST = "GIFT_LIST";
    private ImageView selCheckboxImageview;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        // initView must run before the thread below starts, because the message that thread posts
        // sets an adapter on listView.
        this.setContentView(R.layout.activity_select_gift);
        initTitleBar();
        initData();
        initView();
        //获取到预定的红包列表
        // Callers must pass a "bdata" bundle holding "totalprice" as a decimal string and
        // "giftdata" as a serializable GiftBean list.
        Bundle bb = getIntent().getBundleExtra("bdata");
        totalPrice = bb.getString("totalprice");
        // giftList is replaced before the thread starts, so selGift works on the list passed in.
        giftList = (List<GiftBean>) bb.getSerializable("giftdata");
        // times starts true and flips once the thread starts; together with the null check,
        // pre-selection runs at most once per instance.
        if (thread == null && times) {
            thread = new Thread(runnable);
            thread.start();
            times = !times;
        }
    }

    /**
     * 根据金额来选择红包
     *
     * @param giftInfo 包含红包信息的红包列表
     */
    private List<GiftBean> selGift(List<GiftBean> giftInfo) {
        BigDecimal coupons = new BigDecimal(0);
        BigDecimal bd1 = new BigDecimal((double) 0);
        BigDecimal bd2 = new BigDecimal((double) 0);
        BigDecimal bd3 = new BigDecimal((double) 0);
        // bd4 is the order total; a non-numeric totalPrice throws NumberFormatException here.
        BigDecimal bd4 = new BigDecimal(totalPrice);
        for (int i = 0; i < giftInfo.size(); i++) {
            if ("0".equals(giftInfo.get(i).voucher_type) && "0".equals(giftInfo.get(i).gift_status)) {
                // bd1 is the amount still to cover after the gifts taken so far.
                bd1 = bd4.subtract(coupons);
                // Amounts are parsed as float but taken by their decimal string, so a value like 0.1
                // is compared as the exact decimal 0.1.
                bd2 = new BigDecimal(Float.toString(Float.valueOf(giftInfo.get(i).gift_money)));
                bd3 = bd1.subtract(bd2);
                // i1 >= 0 means this gift does not exceed the remainder, so the taken gifts never
                // add up to more than the total.
                int i1 = bd3.compareTo(new BigDecimal((double) 0));
                if (i1 >= 0) {
                    bd1 = bd4.subtract(coupons);
                    int i2 = bd1.compareTo(new BigDecimal((double) 0));
                    // The remainder must also be positive, so once it reaches zero not even a
                    // zero-value gift is marked.
                    if (i2 > 0) {
                        coupons = coupons.add(new BigDecimal(Float.toString(Float.valueOf(giftInfo.get(i).gift_money))));
                        giftInfo.get(i).hasSelect = true;
                        System.out.println(bd4);
                    } else {
                        bd1.add(new BigDecimal(giftInfo.get(i).gift_money));
                    }
                }
            }
        }
        return giftInfo;
    }

    /**
     * Guard for the one-off pre-selection thread.
     */
    private Boolean times = true;

    /**
     * Runs off the main thread and only posts message 0, leaving all view work to mHandler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //初始化交互
            giftList = selGift(giftList);
            mHandler.obtainMessage(0).sendToTarget();
        }
    };

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    //初始化适配器
                    giftAdapter = new GiftAdapter(SelectGiftActivity.this, giftList, true);
                    listView.setAdapter(giftAdapter);
                    listView.setOnItemClickListener(new ItemClick());
                    // Starts a count so the displayed total includes the pre-selected gifts.
                    initViewDisplay();
                    break;
                }
            }
        }

    };

    /**
     * Background recount; the result is shown through message 1 on handler.
     */
    Runnable countr = new Runnable() {
        @Override
        public void run() {
            countSelectList();
            handler.sendEmptyMessage(1);
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: a total of 80.0f displays as "￥ 80.0 元".
                    giftMoneyTextView.setText("￥ " + String.valueOf(totalGiftMoney) + " 元");
                    break;
            }
        }

    };



    /**
     * TitleBar wraps the first child of the content view, so setContentView must already have run.
     * The right button toggles between select-all and invert, and only for usable ordinary gifts.
     */
    private void initTitleBar() {
        if (this.titleBar == null) {
            this.titleBar = new TitleBar(this,
                    ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        this.titleBar.setTitle("选择使用红包");
        this.titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        this.titleBar.initRightBtn("全选", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSelect) {
                    for (int i = 0; i < giftList.size(); i++) {
                        // Only usable ordinary gifts are touched; type "1" gifts and used gifts
                        // keep their state.
                        if ("0".equals(giftList.get(i).voucher_type) && "0".equals(giftList.get(i).gift_status)) {
                            GiftBean giftBean = giftList.get(i);
                            giftBean.hasSelect = true;
                        }
                    }
                    isSelect = true;
                    titleBar.getRightBtn().setText("反选");
                } else {
                    for (int i = 0; i < giftList.size(); i++) {
                        if ("0".equals(giftList.get(i).voucher_type) && "0".equals(giftList.get(i).gift_status)) {
                            GiftBean giftBean = giftList.get(i);
                            // The second tap inverts each usable ordinary gift. Right after a
                            // select-all this clears them, but any gift the user changed in
                            // between flips the other way.
                            giftBean.hasSelect = giftBean.hasSelect == true ? false : true;
                        }
                    }
                    isSelect = false;
                    titleBar.getRightBtn().setText("全选");
                }
                // Refreshes the rows and recounts in the background so the total follows the new
                // marks.
                giftAdapter.notifyDataSetChanged();
                initViewDisplay();
            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        this.httpGetGiftHandler = new HttpGetGiftHandler(this);
        this.sp = LSharePreference.getInstance(this);
    }

    /**
     * 初始化
     */
    private void initView() {
        // Pull refresh and load-more are off; rows come only from the adapter set later.
        this.listView = (XListView) findViewById(R.id.select_gift_list_view);
        this.listView.setPullLoadEnable(false);
        this.listView.setPullRefreshEnable(false);

        this.giftMoneyTextView = (TextView) findViewById(R.id.select_gift_money);
        this.cancelButton = (Button) findViewById(R.id.select_gift_cancel_btn);
        this.confirmButton = (Button) findViewById(R.id.select_gift_confirm_btn);
        this.selectAllGiftLyout = (LinearLayout) findViewById(R.id.select_all_layout);
        this.disSelectAllGiftLyout = (LinearLayout) findViewById(R.id.dis_select_all_layout);
        this.selCheckboxImageview = (ImageView) findViewById(R.id.sel_checkbox_imageview);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selectAllGiftLyout.setOnClickListener(this);
    }

    /**
     * Each call starts a new thread, so counts may overlap; countSelectList is synchronized so
     * that their writes do not interleave.
     */
    private void initViewDisplay() {
        countthread = new Thread(countr);
        countthread.start();
    }

    /**
     * 统计已选中的红包 总价格
     */
    protected synchronized void countSelectList() {
        // Built afresh so repeated calls never count a gift twice. Example: selected gifts of 30
        // and 50 give 80.0.
        List<GiftBean> list = new ArrayList<GiftBean>();
        Float total = 0.0f;
        for (GiftBean giftBean : giftList) {
            if (giftBean.hasSelect) {
                list.add(giftBean);
                // gift_money must parse as a float; a non-numeric value throws
                // NumberFormatException.
                total += Float.valueOf(giftBean.gift_money);
            }
        }
        selectList = list;
        totalGiftMoney = total;
    }

    /**
     * 接口请求：请求 可用红包列表
     */
    private void doHttp() {
        showProgressDialog("正在加载数据...");
        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        params.put("gift_status", "0");
        this.httpGetGiftHandler.request(
                new LReqEntity(MApplication.get().getAppServiceUrl()
                        + "index.php?act=gift&op=get_gift_list", params), HttpGetGiftHandler.REQUEST_GET_UNUSED_GIFT);


    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        // The dialog from doHttp is dismissed whatever the outcome, including a null message.
        dismissProgressDialog();
        if (msg != null) {
            switch (msg.getWhat()) {
                case 200:
                    // On status 200 the list is emptied and refilled in place, then a new adapter
                    // and item listener are bound to it.
                    giftList.clear();
                    List<GiftBean> list = msg.getList();
                    giftList.addAll(list);

                    giftAdapter = new GiftAdapter(this, giftList, true);
                    listView.setAdapter(giftAdapter);
                    listView.setOnItemClickListener(new ItemClick());
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        boolean is_legel; //选中的红包能否一起使用
        switch (v.getId()) {
            case R.id.select_all_layout:                   //全选  / 反选
                // Unlike the title-bar button, this selects or clears every gift regardless of
                // voucher_type or gift_status, and it also swaps the checkbox icon.
                if (isSelect) {
                    selCheckboxImageview.setImageResource(R.drawable.ic_checkbox_nor);
                    for (int i = 0; i < giftList.size(); i++) {
                        GiftBean giftBean = giftList.get(i);
                        giftBean.hasSelect = false;
                    }
                    isSelect = false;
                } else {
                    for (int i = 0; i < giftList.size(); i++) {
                        GiftBean giftBean = giftList.get(i);
                        giftBean.hasSelect = true;
                    }
                    selCheckboxImageview.setImageResource(R.drawable.ic_checkbox_sel);
                    isSelect = true;
                }
                giftAdapter.notifyDataSetChanged();
                initViewDisplay();
                break;
            case R.id.dis_select_all_layout:               //反选
                // Inverts every gift, then shows the select-all layout in place of this one.
                for (int i = 0; i < giftList.size(); i++) {
                    GiftBean giftBean = giftList.get(i);
                    giftBean.hasSelect = giftBean.hasSelect == true ? false : true;
                }
                giftAdapter.notifyDataSetChanged();
                initViewDisplay();
                selectAllGiftLyout.setVisibility(View.VISIBLE);
                disSelectAllGiftLyout.setVisibility(View.GONE);
                break;
            case R.id.select_gift_cancel_btn:
                finish();
                break;
            case R.id.select_gift_confirm_btn:
                // Recounts here on the main thread so the check and the result use the latest
                // marks, without waiting for a background count.
                countSelectList();
                intent = new Intent();
                bundle = new Bundle();
                is_legel = true;
                // A type "1" gift may only be used alone: with two or more gifts selected, any
                // type "1" among them blocks confirm and shows a toast. Example: types 0 and 1
                // together are refused; a single type 1 gift passes.
                if (selectList.size() > 1) {
                    for (int i = 0; i < selectList.size(); i++) {
                        if ("1".equals(selectList.get(i).voucher_type)) {
                            T.ss("活动红包只能单独使用 且同时只能使用一张");
                            is_legel = false;
                            break;
                        }
                    }
                }
                if (is_legel) {
                    bundle.putSerializable(RESULT_SELECT_GIFT_LIST, (Serializable) selectList);
                    bundle.putSerializable(GIFT_LIST, (Serializable) giftList);
                    intent.putExtras(bundle);
                    // The caller receives RESPONSE_GIFT_LIST, with the selected gifts under
                    // RESULT_SELECT_GIFT_LIST and the full list under GIFT_LIST.
                    setResult(RESPONSE_GIFT_LIST, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts on every resume. This may run before the pre-selection thread has marked any
        // gifts; the count started by message 0 then brings the total up to date.
        initViewDisplay();
        // Page statistics for StatService; paired with the onPause call below.
        StatService.onResume(SelectGiftActivity.this);
    }


    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(SelectGiftActivity.this);
    }

    /**
     * Row clicks, enforcing the rule that a type "1" gift stands alone on an order.
     */
    public final class ItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            // Refreshes selectList first so the checks below see the current marks.
            countSelectList();
            // List positions run one ahead of giftList indexes, so position 1 is the first gift.
            GiftBean giftBean = giftList.get(position - 1);

            // Clicks on gifts whose gift_status is not "0" are ignored.
            if ("0".equals(giftBean.gift_status)) {

                if (!giftBean.hasSelect) {

                    // A type "1" gift cannot join an existing selection.
                    if ("1".equals(giftBean.voucher_type) && selectList.size() != 0) {
                        T.ss("双12红包单个订单只能使用一个");
                    } else if ("1".equals(giftBean.voucher_type) && selectList.size() == 0) {
                        // A type "1" gift needs the order total to reach its gift_limit. Example:
                        // a total of 80 against a limit of 100 is refused; a total of 100 is
                        // accepted.
                        if (Float.parseFloat(totalPrice) < Float.parseFloat(giftBean.gift_limit)) {
                            T.ss("未达到使用限制");
                        } else {
                            giftBean.hasSelect = giftBean.hasSelect == true ? false : true;
                            giftAdapter.notifyDataSetChanged();
                            initViewDisplay();
                        }
                    } else {
                        // An ordinary gift is refused while any type "1" gift is selected.
                        boolean tag = true;
                        for (int i = 0; i < selectList.size(); i++) {

                            if ("1".equals(selectList.get(i).voucher_type)) {
                                tag = false;
                                break;
                            }
                        }
                        if (tag) {
                            giftBean.hasSelect = giftBean.hasSelect == true ? false : true;
                            giftAdapter.notifyDataSetChanged();
                            initViewDisplay();
                        } else {
                            T.ss("您已选择双12红包 不能同时使用普通红包");
                        }
                    }
                } else {
                    // Clicking a selected gift clears it, whatever its type.
                    if (giftBean.hasSelect) {
                        giftBean.hasSelect = giftBean.hasSelect == true ? false : true;
                        giftAdapter.notifyDataSetChanged();
                        initViewDisplay();
                    }
                }
            }


        }
    }

}
