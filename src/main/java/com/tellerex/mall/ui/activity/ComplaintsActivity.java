/*
 * Lets a member file a complaint about one order. It reads the order's id and serial number from
 * the launching intent and shows the serial number. On submit it checks that the complaint text is
 * not blank, then posts it with the stored login key. The reply arrives in onResultHandler, which
 * closes the progress dialog and either finishes the screen or toasts the server's message.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.handler.HttpComplaintsHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class ComplaintsActivity extends LActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView orderIdText;
    private EditText contentEt;
    private Button submitBtn;
    private String orderId;
    private String contentStr;
    private String orderSn;

    private LSharePreference sp;

    private HttpComplaintsHandler httpComplaintsHandler;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_complaints);
        // The handler is built with this activity, so replies are delivered to onResultHandler
        // below.
        httpComplaintsHandler = new HttpComplaintsHandler(this);
        sp = LSharePreference.getInstance(this);
        initTitleBar();
        initView();
        initData();
    }

    private void initView() {
        orderIdText = (TextView) findViewById(R.id.order_id);
        contentEt = (EditText) findViewById(R.id.content_et);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);

    }

    private void initData() {
        // order_id is what the server receives, while order_sn is only shown to the user. Both are
        // read as serializable extras and cast, so a caller must put them as strings.
        orderId = (String) getIntent().getSerializableExtra("order_id");
        orderSn = (String) getIntent().getSerializableExtra("order_sn");
        orderIdText.setText("订单号：" + orderSn);
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        titleBar.setTitle("投诉");

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.submit_btn:
            // The request is started before the dialog is shown; onResultHandler dismisses the
            // dialog whatever the outcome.
            if (checkSubmit()) {
                doHttp();
                showProgressDialog("正在加载数据...");
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        dismissProgressDialog();
        if (null != msg) {
            // Only a 200 reply whose string is exactly "1" counts as success and closes the
            // screen. A 200 with any other string leaves the screen open with no message, and a
            // non-200 reply toasts its string.
            if (msg.getWhat() == 200) {
                if ("1".equals(msg.getStr())) {
                    T.ss("投诉已成功提交");
                    finish();
                }
            } else {
                T.ss(msg.getStr());
            }
        }

    }

    private boolean checkSubmit() {
        boolean flag = true;
        // The trimmed text is kept in contentStr for doHttp, so checkSubmit must run first. A body
        // of only spaces is rejected as empty.
        contentStr = contentEt.getText().toString().trim();

        if (TextUtils.isEmpty(contentStr)) {
            T.ss("投诉内容不能为空");
            contentEt.requestFocus();
            return false;
        }

        return flag;
    }

    private void doHttp() {
        Map<String, String> params = new HashMap<String, String>();
        // goods_id and input_complain_subject are sent as empty strings, so the complaint is tied
        // to the order alone.
        params.put("key", sp.getString("login_key"));
        params.put("goods_id", "");
        params.put("order_id", orderId);
        params.put("content", contentStr);
        params.put("input_complain_subject", "");

        LReqEntity entity = new LReqEntity(MApplication.get().getAppServiceUrl()
                + "index.php?act=member_complain&op=complain_add", params);
        httpComplaintsHandler.request(entity);

    }

    @Override
    public void onResume() {
        // Paired with StatService.onPause so the statistics service records the visit to this
        // screen.
        super.onResume();
        // 百度统计
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 百度统计
        StatService.onPause(this);
    }
}
