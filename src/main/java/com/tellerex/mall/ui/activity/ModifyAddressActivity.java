/*
 * Lets the user edit their delivery address. The region and detail text are read from shared
 * preferences into a request bean. The region can be changed with an address wheel picker, and
 * submitting posts the bean's fields with the login key to the change_addressname endpoint. On a
 * 200 reply the same preference keys are overwritten with the new values and the screen closes, so
 * the next visit opens on the saved address.
 */
package com.tellerex.mall.ui.activity;

import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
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
import com.tellerex.mall.bean.RegisterRequestBean;
import com.tellerex.mall.handler.HttpModifyPwdHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.custom.wheel.AddressWhell;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

public class ModifyAddressActivity extends LActivity implements View.OnClickListener{

    private TitleBar titleBar;
    private TextView cityInfo;
    private EditText address;
    private Button submitButton;
    /**
     * Shared by the initial load, the wheel callback, checkSubmit and doHttp; onResultHandler
     * writes its four values back to preferences.
     */
    private RegisterRequestBean request;
    private HttpModifyPwdHandler httpModifyPwdHandler;
    private LSharePreference sp;


    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_modify_address_layout);
        // initData has to run before initWidgets, because initWidgets writes into request and
        // reads sp.
        initData();
        initTitleBar();
        initWidgets();
    }

    private void initData(){
        request=new RegisterRequestBean();
        httpModifyPwdHandler = new HttpModifyPwdHandler(this);
        sp = LSharePreference.getInstance(this);
    }

    private void initTitleBar() {
        if (titleBar == null) {
            titleBar = new TitleBar(this, getWindow().getDecorView()
                    .findViewById(android.R.id.content));
        }
        titleBar.setTitle("更改收货地址");
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
    }

    protected void initWidgets() {

        cityInfo = (TextView) findViewById(R.id.et_reg_city);
        address = (EditText) findViewById(R.id.et_reg_address);

        cityInfo.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        //登录自修改地址
        request.prov_code = sp.getString("province","");
        // A missing key yields an empty string, so a user with nothing cached sees an empty region
        // label and the wheel starts from empty values.
        request.city_code= sp.getString("city", "");
        request.area_code= sp.getString("area", "");
        request.address_detail=sp.getString("detail_address","");
        // The label is a plain concatenation with no separator; for example "A" + "B" + "C" is
        // shown as "ABC".
        cityInfo.setText(request.prov_code+request.city_code+request.area_code);
        address.setText(request.address_detail);
        // Moves the cursor to the end of the prefilled detail text, so typing appends to it
        // instead of inserting at the start.
        Spannable s = address.getText();
        if(s instanceof Spannable) {
            Spannable spanText = s;
            Selection.setSelection(spanText, s.length());

        }
    }




    private void showWhell(){
        final AddressWhell addressWhell = new AddressWhell(this);
        //调整为原有地址
        addressWhell.init(request.prov_code, request.city_code, request.area_code);
        addressWhell.setEnabledFalse();
        // The callback replaces only the three region fields and refreshes the label; the detail
        // text is left as typed.
        addressWhell.setWheelResultListenerr(new AddressWhell.WheelResultListener() {
            @Override
            public void onResult(String mCurrentProviceName, String mCurrentCityName, String mCurrentDistrictName) {
                request.prov_code = mCurrentProviceName;
                request.city_code = mCurrentCityName;
                request.area_code = mCurrentDistrictName;
                cityInfo.setText(request.prov_code+request.city_code+request.area_code);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.et_reg_city:
                showWhell();
                break;
            case R.id.btn_submit:
                // The analytics event is logged on every submit tap, including taps that then fail
                // validation.
                StatService.onEvent(getApplicationContext(), "address", "收货地址", 1);
                if(checkSubmit()){
                    doHttp();
                }
                break;
            default:
                break;
        }

    }

    private boolean checkSubmit(){
        boolean isCheck = false;
        // The text is trimmed, so whitespace-only input counts as empty and no request is sent; on
        // success the trimmed value goes into request.address_detail, which doHttp reads.
        String addressStr = address.getText().toString().trim();
        if(TextUtils.isEmpty(addressStr)){
            T.ss("请输入详细地址");
        }else{
            isCheck = true;
            request.address_detail = addressStr;
        }
        return isCheck;
    }

    private void doHttp(){
        // The dialog is dismissed in onResultHandler whatever the outcome.
        showProgressDialog("正在加载数据");

        Map<String, String> params = new HashMap<String, String>();
        params.put("key", sp.getString("login_key"));
        // Only the character "省" is removed, and only from the value sent: "广东省" goes out as "广东",
        // while request.prov_code keeps the full text for the cache. The *_id keys receive the
        // same strings that are shown in the label.
        params.put("prov_id", request.prov_code.replace("省",""));
        params.put("city_id", request.city_code);
        params.put("area_id", request.area_code);
        params.put("address", request.address_detail);

        httpModifyPwdHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_buy&op=change_addressname",
                params));

    }


    @Override
    public void onResultHandler(LMessage msg, int requestId) {
        super.onResultHandler(msg, requestId);
        dismissProgressDialog();

        // Only status 200 counts as success. Any other non-null message shows the server's text,
        // and a null message only dismisses the dialog.
        if (msg != null && msg.getWhat() == 200) {
            T.ss("更改收获地址信息成功");
            //添加到缓存里面
            sp.setString("province",request.prov_code);
            sp.setString("city", request.city_code);
            sp.setString("area", request.area_code);
            sp.setString("detail_address", request.address_detail);
            finish();

        } else if (msg != null) {
            T.ss(msg.getStr());
        }
    }


    /**
     * StatService pairs onResume with onPause to measure time spent on this page.
     */
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
