/*
 * Settings screen that asks the server whether a newer app build exists and offers to download it.
 * onLCreate sends the version request at once. The result stores has_update and download_url in
 * shared preferences and switches between the new-version panel and the up-to-date label. The
 * download button reads the URL back from preferences and downloads on a background thread. That
 * thread checks the file's package name and signatures against the installed app before opening
 * it, then posts the outcome to mHandler, which shows a toast.
 */
package com.tellerex.mall.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.AppVersionBean;
import com.tellerex.mall.handler.HttpAppVersionHandler;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.util.HttpDownloader;
import com.tellerex.mall.util.TitleBar;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置—版本更新页面
 *
 */
public class VersionUpdateActivity extends LActivity implements View.OnClickListener {

	private TitleBar titleBar;
	private HttpAppVersionHandler httpAppVersionHandler;

	private LSharePreference sp;

	// 版本更新界面控件
	private RelativeLayout hasNewVersionLayout;
	private TextView isLatestVersion;
	private TextView hasNewVersionTextView;
	private TextView updateListTextView;
	private Button downloadButton;
	private Button cancelButton;

	/**
	 * Message codes sent from the download thread to mHandler; they only need to differ from each
	 * other inside that handler.
	 */
	public static final int MSG_WHAT_DOWNLOAD_SUCCESS = 1;
	public static final int MSG_WHAT_DOWNLOAD_FAILURE = 2;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_version_update_layout);
		initData();
		initTitleBar();
		initWidgets();
		// The request goes out after the widgets exist, because the result callback writes
		// straight into them.
		reqData();
	}

	private void initData() {
		sp = LSharePreference.getInstance(this);
		httpAppVersionHandler = new HttpAppVersionHandler(this);
	}

	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, this.getWindow().getDecorView()
					.findViewById(android.R.id.content));
		}
		titleBar.setTitle("版本更新");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	protected void initWidgets() {
		hasNewVersionLayout = (RelativeLayout) this
				.findViewById(R.id.rl_has_update);
		isLatestVersion = (TextView) this.findViewById(R.id.tv_is_latest_version);
		hasNewVersionTextView = (TextView) this
				.findViewById(R.id.tv_has_new_version);
		updateListTextView = (TextView) this.findViewById(R.id.tv_update_list_content);
		
		downloadButton = (Button) this.findViewById(R.id.btn_confirm);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		downloadButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void reqData() {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the installed versionName so the server can compare it with its latest release.
		params.put("version", CommonUtil.getPackageInfo().versionName);
		params.put("client", "android");
		params.put("device_id", CommonUtil.getMac());
		LReqEntity req = new LReqEntity(
				"http://www.mall.example/mobile/index.php?act=index&op=app_version", params);
		httpAppVersionHandler.request(req);
	}

	@Override
	public void onResultHandler(LMessage msg, int requestCode) {
		super.onResultHandler(msg, requestCode);
		dismissProgressDialog();
		if (msg != null && msg.getWhat() == 200) {
			AppVersionBean infoBean = (AppVersionBean) msg.getObj();
			if (infoBean != null) {
				// 获取数据 更新SP,刷新ui
				sp.setString("has_update", infoBean.has_update);
				sp.setString("download_url", infoBean.download_url);
				initViewDisplay(infoBean);
			}
		}
	}

	private void initViewDisplay(AppVersionBean bean) {
		// Only the exact string "1" means an update exists; any other value, including null, shows
		// the up-to-date label.
		if ("1".equals(bean.has_update)) {
			String newVersionCode = bean.new_version;
			String featureDesc = bean.feature_description;
			String fileSize = bean.size;
			
			hasNewVersionLayout.setVisibility(View.VISIBLE);
			isLatestVersion.setVisibility(View.GONE);
			// With new_version "2.1" and size "8MB", the part after the prefix reads "2.1(8MB)".
			// Html.fromHtml turns the font tag into a coloured span.
			String versionInfo = "发现新版本 "
					+ "<font color=\"#36a9ea\">" + newVersionCode + "("
					+ fileSize + ")</font>";
			hasNewVersionTextView.setText(Html.fromHtml(versionInfo));

			updateListTextView.setText(featureDesc);
			
		} else {// 没有版本更新
			hasNewVersionLayout.setVisibility(View.GONE);
			isLatestVersion.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_WHAT_DOWNLOAD_SUCCESS: 
				T.ss("安装包文件下载成功");
				break;
			case MSG_WHAT_DOWNLOAD_FAILURE:
				T.ss("安装包文件下载失败");
				break;
			default: 
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:// 确定下载
			// The URL comes from preferences, so it can be one stored by an earlier visit to this
			// screen. An empty value means the click does nothing.
			String url = sp.getString("download_url", "");
			if (!TextUtils.isEmpty(url)) {
				T.ss("开始下载安装包文件...");
				// 下载文件&& 更改ui
				Runnable run = new Runnable() {
					@Override
					public void run() {
						HttpDownloader downloader = new HttpDownloader(
								VersionUpdateActivity.this);
						File file = downloader.downLoadFile(url);
						Message msg = mHandler.obtainMessage();
						// The file is opened for install only when it parses as a package with
						// this app's name and the same signatures as the installed app; otherwise
						// the failure toast is shown.
						if (file.exists() && matchesInstalledPackage(file)) {
							msg.what = VersionUpdateActivity.MSG_WHAT_DOWNLOAD_SUCCESS;
							downloader.openFile(file);
						} else {
							msg.what = VersionUpdateActivity.MSG_WHAT_DOWNLOAD_FAILURE;
						}
						mHandler.sendMessage(msg);
					}
				};
				Thread downloadThread = new Thread(run);
				downloadThread.start();
			}
			break;
		case R.id.btn_cancel: //取消下载
			// Cancel just closes the screen; no download state is kept here.
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the archive's package name and signing certificates with GET_SIGNATURES and compares
	 * them with the installed copy. Arrays.equals needs the same signatures in the same order. A
	 * parse failure, missing signatures, a name mismatch or a failed lookup all give false.
	 */
	private boolean matchesInstalledPackage(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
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
}
