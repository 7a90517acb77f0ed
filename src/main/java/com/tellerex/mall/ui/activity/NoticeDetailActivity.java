/*
 * Shows one notice's detail as HTML returned by the server, rendered in a WebView. On creation it
 * sets the title from the "title" extra, configures the WebView, reads the passed notice,
 * preferences and image loader, then sends a request keyed by the stored login key and a notice
 * id. The reply arrives in onResultHandler, which loads the HTML and exposes a JavaScript bridge
 * named AppFunction whose getGoodsId opens the goods detail screen. The order in onLCreate matters
 * because each step uses fields set by the step before it.
 */
package com.tellerex.mall.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.application.LApplication;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.NoticeBean;
import com.tellerex.mall.handler.HttpNoticeDetailHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.uiModify.activity.ModifyGoodsDetailActivity;
import com.tellerex.mall.util.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 通知详细界面
 * 
 * @Filename NoticeDetailActivity
 */

@SuppressLint("SetJavaScriptEnabled")
public class NoticeDetailActivity extends LActivity {

	public static final String NOTICE_BEAN = "notice_bean";
	private NoticeBean bean;
	private TitleBar titleBar;
	private TextView noticeTitle, noticeDate, noticeDetail;
	private ImageView noticeImage;
	private LSharePreference sp;
	private ImageLoader imageLoader;
	/** 通知详情 */
	private HttpNoticeDetailHandler httpNoticeDetailHandler;
	private WebView noticeWebView;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		// The layout must be set first: initTitleBar wraps the first child of the content view,
		// and initView looks up views inside it.
		setContentView(R.layout.notice_detail_layout);
		initTitleBar();
		initView();
		// initData must run before reqData, which reads sp, bean and the handler that initData
		// creates.
		initData();
		reqData();
	}

	private void initTitleBar() {
        titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // A missing or empty "title" extra falls back to the generic "详情" heading.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
        	titleBar.setTitle("详情");
		} else {
			titleBar.setTitle(getIntent().getStringExtra("title"));
		}
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
    }
	private void initView() {
		noticeTitle = (TextView) findViewById(R.id.notice_title);
		noticeDate = (TextView) findViewById(R.id.notice_date);
		noticeImage = (ImageView) findViewById(R.id.notice_image);
		noticeDetail = (TextView) findViewById(R.id.notice_detail);
		noticeWebView = (WebView) findViewById(R.id.notice_webview);
		
		 // JavaScript is enabled so the loaded page can call the AppFunction bridge registered in
		 // onResultHandler.
		 noticeWebView.getSettings().setJavaScriptEnabled(true);
		  /*以下三个函数实现web支持缩放功能*/
		 noticeWebView.getSettings().setSupportZoom(true);
		 noticeWebView.getSettings().setBuiltInZoomControls(true);
		 noticeWebView.getSettings().setUseWideViewPort(true);
		 
		 
		 // Single-column layout, together with wide viewport and overview mode, makes wide server
		 // HTML fit the screen width when it first loads.
		 noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);     
		 noticeWebView.getSettings().setLoadWithOverviewMode(true);
		 
		 noticeWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	private void initData() {
		// The notice the caller passed under NOTICE_BEAN; in this file it is read only as the
		// fallback source of the id in reqData.
		bean = (NoticeBean) getIntent().getSerializableExtra(NOTICE_BEAN);
		httpNoticeDetailHandler = new HttpNoticeDetailHandler(this);
		sp = LSharePreference.getInstance(this);
		imageLoader = LApplication.getInstance().getImageLoader();
	}

	private void reqData() {
		showProgressDialog("正在加载数据");
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		// An explicit "notice_id" extra wins; for example, extra "12" sends article_id "12"
		// whatever the bean holds. The bean's notice_id is used only when that extra is absent or
		// empty.
		if (TextUtils.isEmpty(getIntent().getStringExtra("notice_id"))) {
			params.put("article_id", bean.notice_id);
		} else {
			params.put("article_id", getIntent().getStringExtra("notice_id"));
		}
		
		
		// The handler delivers the reply to onResultHandler, which also closes the progress dialog
		// opened above.
		httpNoticeDetailHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_notice&op=article_html",params));
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		// The dialog is dismissed before the null check, so a request with no message still clears
		// the progress dialog.
		dismissProgressDialog();
		if (msg == null) {
			return;
		}
		String str = msg.getStr();
		// No base URL or history URL is given; the reply string is rendered directly as UTF-8
		// HTML.
		noticeWebView.loadDataWithBaseURL(null,str, "text/html", "utf-8", null);
		
		
		
        final JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);  
        // Page script reaches the bridge under this name, for example by calling
        // AppFunction.getGoodsId with a goods id.
        noticeWebView.addJavascriptInterface(myJavaScriptInterface, "AppFunction");  
	}

	/**
	 * Fills the title, date and text views from a notice and fetches its image asynchronously at
	 * the notice_photo dimensions, setting it in the loader callback.
	 */
	private void setData(NoticeBean noticeBean) {
		noticeTitle.setText(noticeBean.notice_name);
		noticeDate.setText(noticeBean.notice_time);
		// 加载公告图片
		ImageSize mImageSize = new ImageSize((int) mContext.getResources().getDimension(R.dimen.notice_photo_width), 
				(int) mContext.getResources().getDimension(R.dimen.notice_photo_height));
		// A final local copy lets the anonymous listener reach the view.
		final ImageView imageView = noticeImage;
		imageLoader.loadImage(noticeBean.notice_img_url, mImageSize, new SimpleImageLoadingListener(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                imageView.setImageBitmap(loadedImage);
            }
        });
		
		noticeDetail.setText(noticeBean.notice_content);
	}

	final Handler myHandler = new Handler();
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	public class JavaScriptInterface {   
		  Context mContext;   
		  JavaScriptInterface(Context c) {   
		   mContext = c;   
		  }   
		  @JavascriptInterface
		  public void getGoodsId(String webMessage) {   
			  Intent intent =  new Intent();
		        intent.setClass(NoticeDetailActivity.this, ModifyGoodsDetailActivity.class);
		        intent.putExtra("goods_id", webMessage);
		        NoticeDetailActivity.this.startActivity(intent);
		  }   
	}      

}
