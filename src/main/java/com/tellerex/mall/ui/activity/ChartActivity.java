/*
 * Chat screen with one store, whose id and name come from the intent. Messages are fetched page by
 * page from msg_get. A Handler runnable re-requests every 10 seconds with a current timestamp.
 * Text or a picked or captured image is posted to msg_add. doHttp picks the request by a type
 * code, and onResultHandler branches on the same code as requestId: 0 for a page load, MSG_POLL
 * for a poll, 1 for a text send, 2 for an image upload. chartList holds messages oldest first.
 * After a successful send, paging is reset and page 0 is reloaded. The poll is first posted in
 * onLCreate, reposted in onResume and removed in onPause.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEncode;
import com.leo.base.entity.LReqEntity;
import com.leo.base.entity.LReqFile;
import com.leo.base.entity.LReqFileType;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.MsgBean;
import com.tellerex.mall.common.DocumentsHelper;
import com.tellerex.mall.handler.HttpChartHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.adapter.ChartAdapter;
import com.tellerex.mall.ui.custom.XListView.XListView;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.util.TitleBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面
 */
public class ChartActivity extends LActivity implements XListView.IXListViewListener, View.OnClickListener {

	/** 网络请求数据*/
	private HttpChartHandler httpChartHandler;
	/** 标题栏*/
	private TitleBar titleBar;
	/** 显示页面数据*/
	private XListView chatListView;
	/** 页面数据*/
	private List<MsgBean> chartList = new ArrayList<MsgBean>();
	/** 分页数据*/
	private List<MsgBean> pageList = new ArrayList<MsgBean>();
	private ChartAdapter chartAdapter;
	private LSharePreference sp;
	private String store_id;
	/**
	 * Page index kept as a string starting at "0". onRefresh increments it, and each successful
	 * send resets it to "0".
	 */
	private String pageNum;
	/**
	 * Also parsed as an int for the last-page checks, so it must stay numeric.
	 */
	private String pageSize = "10";
	/**
	 * Set to the current millis on each poll tick and sent with every msg_get while non-empty,
	 * page loads included, until a send clears it.
	 */
	private String timestamp;//时间戳参数
	private EditText messageEditText;
	private Button sendButton;
	/**
	 * Trimmed input read in onClick and sent by doHttp(1).
	 */
	private String message = "";
	/**
	 * Size of the last page fetched. onRefresh compares it with pageSize to detect the
	 * last page.
	 */
	private int count = 0;
	private InputMethodManager manager;
	private Button sendImgBtn;
	private LinearLayout uploadImgLayout;
	private ImageView selectImg;//本地相册
	private ImageView takePhoto;//拍照
	/**
	 * Tracks whether the image picker panel is visible. showImgUpload toggles it, and tapping the
	 * text field, an upload result or the back key clear it.
	 */
	private boolean showUpload = false;
	/**
	 * Camera output target named by initHeadIconFile before the capture intent starts.
	 */
	private File headIconFile;
	public final static String HEAD_ICON_DIC = Environment.getExternalStorageDirectory()
			+ File.separator + "WineMall"+ File.separator+"imageIcons";
	public final static String CROPPED_ICON_FILE = "cropped_head_icon.jpg";
	/**
	 * Request codes matched in the onActivityResult switch.
	 */
	private static final int REQUEST_TAKE_PHOTO = 3;
	private static final int REQUEST_ALBUM_PHOTO = 4;
	private static final int PHOTO_PICKED_WITH_DATA = 5;
	/**
	 * The file that doHttp(2) uploads. Its name is read there, so it must be non-null before
	 * uploadHeadIcon runs.
	 */
	private File croppedIconFile = null;

	Handler handler = new Handler();

	// 定时轮询消息，每10秒重新请求一次
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Date dt = new Date();
			timestamp=String.valueOf(dt.getTime());
			doHttp(HttpChartHandler.MSG_POLL);
			handler.postDelayed(this, 10000);//发送延时消息
		}
	};


	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chart);
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		initTitleBar();
		initView();
		initData();
		// Loads page 0 now, then schedules the first poll 10 seconds later.
		doHttp(0);
		handler.postDelayed(runnable, 10000);
	}

	/**
	 * 标题栏初初始化
	 */
	private void initTitleBar() {
		if (titleBar == null) {
			titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		}
		String storeName = getIntent().getStringExtra("store_name");
		titleBar.setTitle(storeName);
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	/**
	 *初始化界面View
	 */
	private void initView() {
		chatListView = (XListView) findViewById(R.id.credit_list_view);
		addPullLoad2XListView(chatListView);
		messageEditText = (EditText) findViewById(R.id.messageEditText);
		// Tapping the text field hides the image panel if it is open.
		messageEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showUpload) {
					uploadImgLayout.setVisibility(View.GONE);
					showUpload = false;
				}
			}
		});
		sendButton = (Button) findViewById(R.id.sendButton);
		sendButton.setOnClickListener(this);
		sendImgBtn = (Button) findViewById(R.id.send_img_btn);
		sendImgBtn.setOnClickListener(this);
		selectImg = (ImageView) findViewById(R.id.select_img);
		selectImg.setOnClickListener(this);
		takePhoto = (ImageView) findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);
		uploadImgLayout = (LinearLayout) findViewById(R.id.upload_img_layout);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		httpChartHandler = new HttpChartHandler(this);
		sp = LSharePreference.getInstance(this);
		//接收传递的ID
		store_id = getIntent().getStringExtra("store_id");
		pageNum = "0";
	}

	/**
	 * 设置下拉刷新
	 * @param listView
	 */
	protected void addPullLoad2XListView(XListView listView) {
		// Only pull-down is enabled. It maps to onRefresh, which loads the next older page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}


	//网络请求
	private void doHttp(int type) {
		Map<String, String> params = new HashMap<String, String>();
		// Page loads and polls build the same query. Only the requestId differs, which sends their
		// results to different branches.
		switch (type) {
			case 0:
			case HttpChartHandler.MSG_POLL:
				params.put("key", sp.getString("login_key"));
				params.put("store_id",store_id);
				params.put("pagenum", pageNum);
				params.put("pagesize", pageSize);
				if (!TextUtils.isEmpty(timestamp)) {
					params.put("timestamp", timestamp);
				}
				httpChartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
						+ "index.php?act=talk_msg&op=msg_get", params), type);
				break;

			case 1:
				params.put("key", sp.getString("login_key"));
				params.put("store_id",store_id);
				params.put("msg",message);
				httpChartHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()
						+ "index.php?act=talk_msg&op=msg_add", params), 1);
				break;

			case 2:
				// This dialog is dismissed in case 2 of onResultHandler.
				showProgressDialog("图片上传中...");
				params.put("key", sp.getString("login_key"));
				params.put("store_id",store_id);
				params.put("msg","");
				// The chosen image is sent as a single JPEG part with UTF-8 encoding, alongside an
				// empty msg.
				LReqFile reqFile = new LReqFile(croppedIconFile.getName(), croppedIconFile, LReqFileType.JPEG);
				List<LReqFile> reqFileList = new ArrayList<LReqFile>();
				reqFileList.add(reqFile);
				LReqEntity entity = new LReqEntity(MApplication.get().getAppServiceUrl()
						+ "index.php?act=talk_msg&op=msg_add", params,reqFileList,LReqEncode.UTF8);
				httpChartHandler.request(entity,2);
				break;
		}
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		super.onResultHandler(msg, requestId);
		// Both indicators are stopped for every result, so a pull-down spinner ends even when the
		// request fails.
		chatListView.stopLoadMore();
		chatListView.stopRefresh();
		switch (requestId) {
			case 0:
				if (null == msg || msg.getWhat() != 200) {
					return;
				}
				pageList = msg.getList();
				count = pageList == null ? 0 : pageList.size();
				// A short page after page 0 means no older messages remain. With pageSize 10, page
				// 2 returning 4 items shows the toast.
				if (count < Integer.parseInt(pageSize) && !"0".equals(pageNum)) {
					T.ss("已经是最后一页了");
				}
				if (pageList != null && pageList.size() > 0) {
					// The page is reversed to oldest first, then the shown messages are appended
					// after it, so the older page lands on top. For example, shown m11..m20 plus a
					// page returned as m10..m1 gives m1..m20. If deepCopy2 throws, chartList keeps
					// its old contents and the page is dropped.
					Collections.reverse(pageList);//将分页的list集合翻转
					pageList.addAll(chartList);
					try {
						chartList = CommonUtil.deepCopy2(pageList);
						pageList = null;
					} catch (Exception e) {
					}
				}
				if (chartList.size() > 0) {
					setData(chartList);
				}
				break;
			case HttpChartHandler.MSG_POLL:
				// A poll brings only the messages that arrived since, newest first; they go below
				// the shown ones.
				if (null == msg || msg.getWhat() != 200 || msg.getList() == null) {
					return;
				}
				Collections.reverse(msg.getList());
				chartList.addAll(msg.getList());
				setData(chartList);
				break;
			case 1:
				if (null == msg || msg.getWhat() != 200) {
					if (msg != null) {
						T.ss(msg.getStr());
					}
					return;
				}
				// The input is cleared and paging, timestamp and list are reset, so page 0
				// reloaded from the server replaces the list and includes the sent message.
				messageEditText.setText("");
				pageNum = "0";
				timestamp="";
				chartList = new ArrayList<MsgBean>();
				doHttp(0);
				T.ss("发送成功");
				break;
			case 2:
				dismissProgressDialog();
				// The panel is closed whether the upload succeeded or failed.
				if (showUpload) {
					uploadImgLayout.setVisibility(View.GONE);
					showUpload = !showUpload;
				}
				if (null == msg || msg.getWhat() != 200) {
					if (msg != null) {
						T.ss(msg.getStr());
					}
					return;
				}
				// The reload's result is merged into chartList only in onResultHandler. Clearing
				// right after issuing it therefore leaves page 0 as the whole list, as long as
				// that callback runs after this one returns.
				pageNum = "0";
				timestamp="";
				doHttp(0);
				chartList.clear();
				break;
		}
	}

	private void setData(List<MsgBean> data) {
		if (null == chartAdapter) {
			chartAdapter = new ChartAdapter(this, data);
			chartAdapter.setHeadUrl(sp.getString("user_picture_thumb_url",""));
			chatListView.setAdapter(chartAdapter);
		} else {
			chartAdapter.getAdapter().setList(data);
			chartAdapter.notifyDataSetChanged();
		}
		// Selecting past the last index scrolls to the bottom, where the newest message is.
		chatListView.setSelection(data.size() + 1);
	}

	@Override
	public void onRefresh(XListView xListView) {
		// count holds the size of the last page load. With 7 items against a pageSize of 10, no
		// further page is requested. If the first load failed, count stays 0 and pull-down only
		// shows the toast.
		if (count < Integer.parseInt(pageSize)) {
			chatListView.stopRefresh();
			T.ss("已经是最后一页了");
			return;
		}
		pageNum = Integer.toString(Integer.valueOf(pageNum) + 1);
		doHttp(0);
	}

	@Override
	public void onLoadMore(XListView xListView) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sendButton:
				// Trimmed first, so whitespace-only input gets the prompt instead of a request.
				message = messageEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(message)) {
					doHttp(1);
				} else {
					T.ss("请输入信息");
				}
				break;
			case R.id.send_img_btn:
				showImgUpload();
				break;
			case R.id.take_photo:
				takePhoto();//拍照
			break;
			case R.id.select_img:
				selectImg();//从相册里选择图片
			break;
		}
	}

	//从拍照获得图片
	private void takePhoto() {
		// The camera is only started when external storage is mounted, because its output file
		// lives under HEAD_ICON_DIC.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			this.initHeadIconFile();
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(this.headIconFile));
			Log.d("Wine", "调用系统的拍照功能");
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			CommonUtil.showToast(R.string.check_sd_card, this);
			Log.d("Wine", "没有发现sd卡，请检查sd卡安装是否正确");
		}
	}

	//从相册中获得图片
	private void selectImg() {
		Log.d("Wine", "SettingFragment 调用系统相册");
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
		// Creates the directory and a new headIconFile, though the album branch of
		// onActivityResult uploads the resolved path instead.
		this.initHeadIconFile();
	}

	/**
	 * Creates the directory if needed, then names a new timestamped jpg inside it. The file itself
	 * is not created here.
	 */
	private void initHeadIconFile(){
		this.headIconFile = new File(HEAD_ICON_DIC);
		if(!this.headIconFile.exists()){
			this.headIconFile.mkdirs();
		}
		this.headIconFile = new File(HEAD_ICON_DIC,"wine_photo"+
				System.currentTimeMillis()+".jpg");
	}

	private void showImgUpload() {
		// Hides the keyboard before the panel toggles.
		manager.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		if (!showUpload) {
			uploadImgLayout.setVisibility(View.VISIBLE);
		} else {
			uploadImgLayout.setVisibility(View.GONE);
		}
		showUpload = !showUpload;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the panel open, the first back press only closes the panel and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (showUpload) {
				showImgUpload();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled capture, are ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case REQUEST_TAKE_PHOTO:
					try{
						if (this.headIconFile == null) {
							Toast.makeText(this,"获取图片失败", Toast.LENGTH_SHORT).show();
							break;
						}
						// Any old cropped file is deleted, then croppedIconFile points at the
						// captured photo, so the photo is uploaded unchanged.
						this.croppedIconFile = new File(HEAD_ICON_DIC,"cropped_head_icon.jpg");
						if(this.croppedIconFile.exists()){
							this.croppedIconFile.delete();
						}
						this.croppedIconFile = this.headIconFile;
						this.uploadHeadIcon();
					}catch(Exception e){
					}
					break;
				case REQUEST_ALBUM_PHOTO:
					try{
						this.croppedIconFile = new File(HEAD_ICON_DIC,"cropped_head_icon.jpg");
						if(this.croppedIconFile.exists()){
							this.croppedIconFile.delete();
						}
						String filePath = "";
						Uri uri = data.getData();
						if(null != uri){
							filePath = DocumentsHelper.getPath(this,uri);
						}

						if(TextUtils.isEmpty(filePath)){
							filePath = data.getDataString();
							if(!TextUtils.isEmpty(filePath) && filePath.startsWith("file:///")){
								filePath = filePath.replace("file://", "");
								try {
									filePath = URLDecoder.decode(filePath, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
						if(TextUtils.isEmpty(filePath)){
							Toast.makeText(this,"获取图片失败", Toast.LENGTH_SHORT).show();
						}else{
							this.croppedIconFile = new File(filePath);
							this.uploadHeadIcon();
						}
					}catch(Exception e){}
					break;
			}
		}
	}

	private void uploadHeadIcon(){
		doHttp(2);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onLCreate already posted the runnable. Removing it before posting keeps a single chain,
		// otherwise the first resume would start a second one and poll twice per 10 seconds.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 10000);
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Polling stops while the screen is paused and restarts in onResume.
		handler.removeCallbacks(runnable);//移除定时任务
		StatService.onPause(this);
	}
}
