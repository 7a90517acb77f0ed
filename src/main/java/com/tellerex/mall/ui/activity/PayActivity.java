/*
 * Payment screen for an order that offers Alipay as its only method. It reads the amount, payment
 * serial, goods title and detail, and a "type" flag from the intent, then shows the amount as
 * highlighted HTML. Tapping the Alipay row toggles the selection, and submit builds a PayInfo and
 * hands it to Alipay together with mHandler. Alipay reports back through messages to mHandler:
 * what 1 carries the raw payment result, and what 2 a check result. The back arrow either just
 * finishes or first opens the waiting-payment order list.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.alipay.pay.Alipay;
import com.tellerex.mall.alipay.pay.PayResult;
import com.tellerex.mall.bean.PayInfo;
import com.tellerex.mall.util.TitleBar;

public class PayActivity extends LActivity implements View.OnClickListener{
    
    private TitleBar titleBar;
    private TextView payMoney;
    private ImageView aliView;
    private Button payMoneyBtn;
    /**
     * Holds the "type" extra; the value "confirm" makes the back arrow simply finish.
     */
    private String confirm;
    
    /**
     * Set by tapping alipay_layout; submit refuses to pay until this is true.
     */
    private boolean isAlipay = false;
    
    private PayInfo payInfo = null; 
    private Alipay alipay = null;
    
    private RelativeLayout alipayLayout;
    /**
     * Replaced in initData by intent extras, which are null when the caller leaves them out.
     */
    private String money = "";
    private String pay_sn = "";
    private String goods_title = "";
    private String goods_detail = "";
    
    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_online_pay);
        initTitleBar();
        initData();
    }

    private void initData() {
        alipayLayout = (RelativeLayout) findViewById(R.id.alipay_layout);
        alipayLayout.setOnClickListener(this);
        money = getIntent().getStringExtra("money");
        pay_sn = getIntent().getStringExtra("pay_sn");
        goods_detail = getIntent().getStringExtra("goods_detail");
        goods_title = getIntent().getStringExtra("goods_title");
        confirm = getIntent().getStringExtra("type");
        payMoney = (TextView) findViewById(R.id.pay_money);
        // Wraps the amount in a coloured font tag; for example, money "12.50" is shown as "￥12.50
        // 元" with the price highlighted.
        String priceStr = "<font color=\"#FF4911\">" + "￥" +money + "</font> 元";
        payMoney.setText(Html.fromHtml(priceStr));
        payMoneyBtn = (Button) findViewById(R.id.pay_money_submit);
        payMoneyBtn.setOnClickListener(this);
        aliView = (ImageView) findViewById(R.id.alipay_checkbox_imageview);
    }

    private void initTitleBar() {
        if (titleBar == null) 
            titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        titleBar.setTitle("付款");
        // This activity is passed as the listener, so a back-arrow click reaches onClick under
        // R.id.title_left.
        titleBar.initLeftBtn(null, R.drawable.back_arrow, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipay_layout:
                // Each tap flips the flag and swaps the checkbox icon, so two taps leave isAlipay
                // false again.
                if (!isAlipay) {
                    aliView.setImageResource(R.drawable.icon_confirm_chose);
                    isAlipay = true;
                } else {
                    aliView.setImageResource(R.drawable.icon_confirm_not_chose);
                    isAlipay = false;
                }
                break;
            case R.id.pay_money_submit:
                if (isAlipay) {
                    confirmAlipay();
                } else {
                    T.ss("请选择支付方式");
                }
                break;
            case R.id.title_left:
                // A type of "confirm" returns to the previous screen. Any other value, including a
                // missing one, opens NewOrderActivity on the "waitpay" list before finishing.
                if ("confirm".equals(confirm)) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, NewOrderActivity.class);
                    intent.putExtra("type", "waitpay");
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
    
    private void confirmAlipay() {
        // Every submit builds a new Alipay and PayInfo from the intent values; the outcome comes
        // back through mHandler.
        alipay = new Alipay(mHandler, this);
        payInfo = new PayInfo();
        
        payInfo.setPrice(money);
        payInfo.setName(goods_title);
        payInfo.setDesc(goods_detail);
        payInfo.setPaySn(pay_sn);
        alipay.pay(payInfo);
    }
    
    /**
     * The handler is created when the activity is constructed on the main thread, so its messages
     * run there and can show toasts and start activities directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 检查结果
                case 2:
                    Toast.makeText(PayActivity.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                // 支付宝支付结果
                case 1:{
                    // msg.obj is cast to the raw result string, which PayResult parses to expose
                    // the status code.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus={9000}代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PayActivity.this, NewOrderActivity.class);
                        intent.putExtra("type", "send");
                        startActivity(intent);
                        finish();
                    } else {
                        // Status 8000 only shows a pending-confirmation toast and leaves the
                        // screen open; any other status does nothing here.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
        };
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics service records this screen's visible
        // time.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
