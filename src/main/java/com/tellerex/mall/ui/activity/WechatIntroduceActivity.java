package com.tellerex.mall.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leo.base.activity.LActivity;
import com.tellerex.mall.R;
import com.tellerex.mall.util.TitleBar;

/**
 * 活动网页: 在 WebView 中打开 "url", 标题为 "ac_title"。
 * The WeChat-store screen opens it without extras (微店介绍): then the title is "微店介绍" and no page
 * is loaded, since no address for that introduction is known.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WechatIntroduceActivity extends LActivity {

    private TitleBar titleBar;
    private WebView webView;

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wechat_introduce);
        titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        String title = getIntent().getStringExtra("ac_title");
        titleBar.setTitle(TextUtils.isEmpty(title) ? "微店介绍" : title);
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);

        webView = (WebView) findViewById(R.id.introduce_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
