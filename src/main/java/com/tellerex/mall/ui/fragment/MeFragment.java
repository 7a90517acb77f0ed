/*
 * Shows the logged-in member's profile page and runs the flow for uploading a new avatar or
 * business-licence photo. Cached profile fields are read from LSharePreference, while doHttp sends
 * the unused-gift request (3) and the member-info request (5) through two handler objects; both
 * answers come back to onResultHandler, keyed by request id, which fills the counters, order
 * badges, service phone line and progress bar. For a photo upload, onClick sets reqType and
 * showSelectPhotoDialog starts the camera or the gallery. onActivityResult then either starts a
 * crop or uploads straight away, and uploadHeadIcon picks doHttp 0 or 1 from reqType. reqType,
 * headIconFile and croppedIconFile are shared across these separate activity results, so they are
 * written to the saved state. Two broadcast receivers are registered in onActivityCreated and
 * removed in onDestroyView.
 */
package com.tellerex.mall.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.leo.base.activity.fragment.LFragment;
import com.leo.base.application.LApplication;
import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEncode;
import com.leo.base.entity.LReqEntity;
import com.leo.base.entity.LReqFile;
import com.leo.base.entity.LReqFileType;
import com.leo.base.util.LSharePreference;
import com.leo.base.widget.T;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.GiftBean;
import com.tellerex.mall.bean.MemberInfoBean;
import com.tellerex.mall.bean.UserBean;
import com.tellerex.mall.common.DocumentsHelper;
import com.tellerex.mall.handler.HttpGetGiftHandler;
import com.tellerex.mall.handler.HttpSettingHandler;
import com.tellerex.mall.service.MyPushService;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.activity.ChartListActivity;
import com.tellerex.mall.ui.activity.GiftRecordActivity;
import com.tellerex.mall.ui.activity.LoginActivity;
import com.tellerex.mall.ui.activity.MainActivity;
import com.tellerex.mall.ui.activity.MyPointActivity;
import com.tellerex.mall.ui.activity.NewGiftListActivity;
import com.tellerex.mall.ui.activity.NewOrderActivity;
import com.tellerex.mall.ui.activity.PersonalInfoActivity;
import com.tellerex.mall.ui.activity.VersionUpdateActivity;
import com.tellerex.mall.ui.activity.WhiteBannerActivity;
import com.tellerex.mall.ui.activity.wechatStore.WeChatActivity;
import com.tellerex.mall.ui.custom.CircleImageView;
import com.tellerex.mall.ui.custom.SelectPhotoDialog;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.util.TitleBar;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的
 */
public class MeFragment extends LFragment implements View.OnClickListener {

	/**
	 * Action that makes the receiver built in registerBroadcast reload the display name and
	 * address from preferences.
	 */
	public static String BROADCAST_LOGIN_USER_INFO_CHANGED = "com.tellerex.mall.BROADCAST_LOGIN_USER_INFO_CHANGED";
	/**
	 * Action listened for by the receiver built in registerBroadcastOrder.
	 */
	public static String BROADCAST_ORDER_UPDATE = "com.tellerex.mall.BROADCAST_ORDER_UPDATE";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; initWidget later finds the widgets through
		// mActivity.findViewById, so it works only once this view is part of the activity's
		// hierarchy, which is why it runs from onActivityCreated rather than here.
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must run first: it assigns sp, the views and both HTTP handlers, which
		// initData and doHttp dereference.
		initWidget();
		initData();
		// Requests the unused-gift list, then member info; each answer is handled in
		// onResultHandler.
		doHttp(3);
		doHttp(5);
		registerBroadcast();
		registerBroadcastOrder();
		// Restores the photo-flow state saved by onSaveInstanceState, so a camera or gallery
		// result that arrives after the fragment is recreated still knows which upload it belongs
		// to and where the files are. A missing reqType keeps the default "".
		if (savedInstanceState != null) {
			String savedType = savedInstanceState.getString("reqType");
			if (savedType != null) {
				reqType = savedType;
			}
			headIconFile = (File) savedInstanceState.getSerializable("headIconFile");
			croppedIconFile = (File) savedInstanceState.getSerializable("croppedIconFile");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both Files are stored as Serializable so the target paths survive recreation while the
		// camera or crop app is in front.
		outState.putString("reqType", reqType);
		outState.putSerializable("headIconFile", headIconFile);
		outState.putSerializable("croppedIconFile", croppedIconFile);
	}

	/**
	 * Registers on the host activity, not the fragment; must be undone by
	 * unregisterBroadcastOrder, which onDestroyView calls once for each creation of the view.
	 */
	protected void registerBroadcastOrder() {
		newReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(BROADCAST_ORDER_UPDATE)) {
					getActivity().getIntent().getStringExtra("type");
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ORDER_UPDATE);
		getActivity().registerReceiver(newReceiver, intentFilter);
	}

	protected void unregisterBroadcastOrder() {
		getActivity().unregisterReceiver(newReceiver);
	}

	/**
	 * Sends both network requests again and rereads the cached fields, so the page reflects
	 * changes made on other screens.
	 */
	public void refresh() {
		doHttp(3);
		doHttp(5);
		initData();
	}

	// 我的信息 微信店 我的积分 客服电话 白条
	private TextView infoTv, wechatTv, pointTv, client_phone, whiteBanner;

	// 礼品记录
	private TextView giftRecord;

	// 用户头像 设置用户头像
	private CircleImageView userHeadImageView;
	private ImageView setUserHeadImageView, courImg;
	private View converFlag, orderFlag;

	private TextView userName, me_pay_order_flag, me_send_order_flag, me_complete_order_flag;
	/**
	 * Filled from the member-info answer and used to build the dial URI; until that answer arrives
	 * the dialer gets just "tel:".
	 */
	private String site_phone = "";
	// 红包
	private TextView redPaper;

	// 用户积分
	private TextView wineNum;

	// 用户地址
	private TextView userAddress;

	private ImageView progressChange;
	private TextView progressBottom;

	private TextView progressClass, progressTxt;

	private LinearLayout progressMe;
	// 红包区域
	private LinearLayout redPaperArea;

	// 红包数量
	private TextView redPaperNum;

	private TextView versionTv;

	// 退出登录
	private Button logoutBtn;

	// sp
	private LSharePreference sp;

	// 图片加载器
	private ImageLoader imageLoader;

	// Http 业务访问
	private HttpSettingHandler httpSettingHandler;

	// 获取红包信息
	private HttpGetGiftHandler httpGetGiftHandler;

	/**
	 * Replaced, not appended to, on each unused-gift answer; its size drives the red-packet count
	 * label.
	 */
	private List<GiftBean> giftList = new ArrayList<GiftBean>();
	/**
	 * Which upload the current photo flow is for: REQEST_USER_PHOTO or REQEST_REGISTERED_PHOTO.
	 * With any other value the dialog title is blank and the result branches upload nothing.
	 */
	private String reqType = "";

	private TitleBar titleBar;

	private LinearLayout waitPayLayout, waitSendLayout, waitRecieveLayout, waitCompleteLayout, waitBackLayout;

	// 点击事件
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_right_conv:
			// Hides the unread-conversation badge before opening the chat list; store_id comes
			// from the host activity's intent via initData.
			converFlag.setVisibility(View.INVISIBLE);
			Intent chatintent = new Intent(mActivity, ChartListActivity.class);
			chatintent.putExtra("store_id", store_id);
			startActivity(chatintent);
			break;
		case R.id.iv_set_user_head:
			// Set before the dialog opens, because both the dialog title and the later
			// onActivityResult branches read it.
			reqType = REQEST_USER_PHOTO;
			showSelectPhotoDialog();
			break;
		case R.id.progress_me:
			// infoBean is a default instance until member info arrives, so progress_bar may still
			// be null here.
			if (infoBean.progress_bar != null) {
				T.ss(infoBean.progress_bar.accumulated_prsent_str);
			}
			break;
		case R.id.wait_pay_layout:
			// Each order row records a stat event and opens NewOrderActivity; the "type" extra
			// (waitpay, send, recieve, complete, moneyback) selects which orders it shows.
			StatService.onEvent(mActivity.getApplicationContext(), "waitpay", "个人中心待付款", 1);
			Intent waitPayIntent = new Intent(mActivity, NewOrderActivity.class);
			waitPayIntent.putExtra("type", "waitpay");
			startActivity(waitPayIntent);
			break;
		case R.id.wait_send_layout:
			StatService.onEvent(mActivity.getApplicationContext(), "send", "个人中心待发货", 1);
			Intent sendIntent = new Intent(mActivity, NewOrderActivity.class);
			sendIntent.putExtra("type", "send");
			startActivity(sendIntent);
			break;
		case R.id.wait_recieve_layout:
			StatService.onEvent(mActivity.getApplicationContext(), "recieve", "个人中心待收货", 1);
			Intent recieveIntent = new Intent(mActivity, NewOrderActivity.class);
			recieveIntent.putExtra("type", "recieve");
			startActivity(recieveIntent);
			break;
		case R.id.wait_complete_layout:
			StatService.onEvent(mActivity.getApplicationContext(), "complete", "个人中心已完成", 1);
			Intent completeIntent = new Intent(mActivity, NewOrderActivity.class);
			completeIntent.putExtra("type", "complete");
			startActivity(completeIntent);
			break;
		case R.id.wait_back_layout:
			StatService.onEvent(mActivity.getApplicationContext(), "payback", "个人中心退款", 1);
			Intent moneyIntent = new Intent(mActivity, NewOrderActivity.class);
			moneyIntent.putExtra("type", "moneyback");
			startActivity(moneyIntent);
			break;
		case R.id.me_info:

			StatService.onEvent(mActivity.getApplicationContext(), "personnalinfo", "个人中心个人信息", 1);

			intent = new Intent(mActivity, PersonalInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.me_white:
			intent = new Intent(mActivity, WhiteBannerActivity.class);
			startActivity(intent);
			break;
		case R.id.me_red_paper_area:
			StatService.onEvent(mActivity.getApplicationContext(), "money", "个人中心红包列表", 1);
			// 显示礼物列表
			intent = new Intent(mActivity, NewGiftListActivity.class);
			startActivity(intent);
			break;

		case R.id.me_version:
			intent = new Intent(mActivity, VersionUpdateActivity.class);
			startActivity(intent);
			break;

		case R.id.me_point:

			StatService.onEvent(mActivity.getApplicationContext(), "personnalpoint", "个人中心我的积分", 1);
			intent = new Intent(mActivity, MyPointActivity.class);
			startActivity(intent);
			break;
		case R.id.me_wechat:
			StatService.onEvent(mActivity.getApplicationContext(), "wechatstore", "个人中心我的微店", 1);
			intent = new Intent(mActivity, WeChatActivity.class);
			startActivity(intent);
			break;

		case R.id.me_gift_record:
			StatService.onEvent(mActivity.getApplicationContext(), "payback", "个人中心退款", 1);
			Intent giftIntent = new Intent(mActivity, GiftRecordActivity.class);
			startActivity(giftIntent);
			break;

		case R.id.client_phone:
			StatService.onEvent(mActivity.getApplicationContext(), "grzxkfdh", "个人中心客服电话", 1);
			Intent intents = new Intent(Intent.ACTION_DIAL);
			// With site_phone still empty this opens the dialer with no number filled in.
			Uri data = Uri.parse("tel:" + site_phone);
			intents.setData(data);
			startActivity(intents);
			break;
		case R.id.logout_btn:
			// 点击之后返回登陆界面
			startService();
			sp.clearAll();
			intent = new Intent(mActivity, LoginActivity.class);
			startActivity(intent);
			// Finishing the host means Back cannot return to the page of the user who has logged
			// out.
			mActivity.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Asks MyPushService to unbind this device's push id, sending the current login key.
	 */
	private void startService() {
		Intent intent = new Intent(getActivity(), MyPushService.class);
		intent.putExtra("reqType", "un_bind_push_id");
		intent.putExtra("key", sp.getString("login_key"));
		getActivity().startService(intent);

	}

	/**
	 * The confirm button starts the camera; the cancel button opens the gallery through
	 * ACTION_GET_CONTENT for any image type and reports back with REQUEST_ALBUM_PHOTO.
	 */
	protected void showSelectPhotoDialog() {
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getPicFromCapture();// 调用系统照相机
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("Wine", "SettingFragment 调用系统相册");
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				String type = "image/*";
				intent.setType(type);
				startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
				// Makes sure HEAD_ICON_DIC exists, because the crop step later writes
				// croppedIconFile into it.
				initHeadIconFile();
				dialog.dismiss();
			}
		};
		// Title follows reqType and stays blank for any other value.
		String dialogTitle = "";
		if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
			dialogTitle = "上传营业证照片";
		} else if (REQEST_USER_PHOTO.equals(reqType)) {
			dialogTitle = "上传个人头像";
		}
		SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(getActivity(), dialogTitle, confirmListener, cancelListener);
		selectPhotoDialog.show();
	}

	private void getPicFromCapture() {
		// The camera output goes to external storage, so the camera is only started when that
		// storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			initHeadIconFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT set, the camera writes the full image to headIconFile, so
			// onActivityResult reads that file rather than the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headIconFile));
			Log.d("Wine", "调用系统的拍照功能");
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			CommonUtil.showToast(R.string.check_sd_card, getActivity());
			Log.d("Wine", "没有发现sd卡，请检查sd卡安装是否正确");
		}
	}

	/**
	 * Computed once when the class loads, from the external storage root.
	 */
	public static final String HEAD_ICON_DIC = android.os.Environment.getExternalStorageDirectory() + File.separator + "WineMall" + File.separator + "imageIcons";

	/**
	 * Briefly uses headIconFile as a handle on the directory for mkdirs, then reassigns it to a
	 * new file named wine_photo plus the current milliseconds and .jpg, so each capture gets a
	 * distinct name.
	 */
	private void initHeadIconFile() {
		headIconFile = new File(HEAD_ICON_DIC);
		if (!headIconFile.exists()) {
			headIconFile.mkdirs();
		}
		headIconFile = new File(HEAD_ICON_DIC, "wine_photo" + System.currentTimeMillis() + ".jpg");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, such as a cancelled camera, leave all state unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				try {

					// Removes the previous crop so the crop app writes a fresh file and an old
					// image cannot be uploaded.
					croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
					if (croppedIconFile.exists()) {
						croppedIconFile.delete();
					}

					if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
						// A business photo skips cropping: the camera file itself is uploaded.
						croppedIconFile = headIconFile;
						CommonUtil.showToast("等待上传营业证照片", getActivity());
						uploadHeadIcon();
						return;
					}

					else if (REQEST_USER_PHOTO.equals(reqType)) {
						// An avatar is cropped first; the crop result comes back as
						// PHOTO_PICKED_WITH_DATA.
						doCropPhoto(headIconFile);
					}
				} catch (Exception e) {
					CommonUtil.showToast("修改失败", getActivity());
				}
				break;
			case REQUEST_ALBUM_PHOTO:
				try {

					croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
					if (croppedIconFile.exists()) {
						croppedIconFile.delete();
					}
					String filePath = "";
					// If data is null this throws, and the catch below shows the failure toast.
					Uri uri = data.getData();
					if (uri != null) {
						// DocumentsHelper turns the content URI into a file path; if that yields
						// nothing, the raw data string is tried next.
						filePath = DocumentsHelper.getPath(getActivity(), uri);
					}
					if (TextUtils.isEmpty(filePath)) {
						filePath = data.getDataString();
						if (!TextUtils.isEmpty(filePath) && filePath.startsWith("file:///")) {
							filePath = filePath.replace("file://", "");
							try {
								filePath = URLDecoder.decode(filePath, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					// With no usable path the flow stops here and nothing is uploaded.
					if (TextUtils.isEmpty(filePath)) {
						Toast.makeText(getActivity(), "剪裁图片失败", 0).show();
						return;
					}

					if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
						croppedIconFile = new File(filePath);
						CommonUtil.showToast("等待上传营业证照片", getActivity());
						uploadHeadIcon();
						return;
					} else if (REQEST_USER_PHOTO.equals(reqType)) {
						doCropPhoto(new File(filePath));
					}
				} catch (Exception e) {
					CommonUtil.showToast("修改失败", getActivity());
				}
				break;
			// The crop app wrote its output into croppedIconFile through EXTRA_OUTPUT, so that
			// file is uploaded directly.
			case PHOTO_PICKED_WITH_DATA:
				try {
					if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
						CommonUtil.showToast("等待上传营业证照片", getActivity());
					} else if (REQEST_USER_PHOTO.equals(reqType)) {
						CommonUtil.showToast("等待上传头像", getActivity());
					}
					uploadHeadIcon();
				} catch (Exception e) {
					CommonUtil.showToast("修改失败", getActivity());
				}
				break;

			default:
				break;
			}

		}
	}

	/**
	 * croppedIconFile must be set before this call, since the log line dereferences it. A business
	 * photo goes out as doHttp 1, an avatar as doHttp 0.
	 */
	protected void uploadHeadIcon() {
		Log.d("Wine", "上传头像:" + croppedIconFile.getAbsolutePath());
		if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
			doHttp(1);
		} else if (REQEST_USER_PHOTO.equals(reqType)) {
			doHttp(0);
		}
	}

	/**
	 * If no activity can take the crop intent, startActivityForResult throws and only the toast
	 * appears; nothing is uploaded.
	 */
	protected void doCropPhoto(File f) {
		try {
			Log.d("Wine", "启动gallery去剪辑这个照片");
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			CommonUtil.showToast("剪辑图片失败", getActivity());
			Log.e("Wine", "Toast:剪辑图片失败", e);
		}
	}

	/**
	 * Side length in pixels of the square crop output.
	 */
	public static final int PIC_CROP_SIZE = 480;
	public static final String CROPPED_ICON_FILE = "cropped_head_icon.jpg";
	private File headIconFile;
	private File croppedIconFile = null;

	/**
	 * Builds a 1:1 crop at PIC_CROP_SIZE by PIC_CROP_SIZE in JPEG. Because return-data is false,
	 * the image is written to croppedIconFile rather than returned as a bitmap, so croppedIconFile
	 * must already be assigned, as onActivityResult does.
	 */
	private Intent getCropImageIntent(Uri photoUri) {
		Log.d("Wine", "从系统拍照返回  进入图片裁剪");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", PIC_CROP_SIZE);
		intent.putExtra("outputY", PIC_CROP_SIZE);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedIconFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		return intent;
	}

	/**
	 * Taken from the host activity's intent in initData and passed to the chat list.
	 */
	private String store_id = "";
	/**
	 * Starts as an empty bean, so taps that arrive before member info loads still have an object
	 * to read.
	 */
	private MemberInfoBean infoBean = new MemberInfoBean();

	// 初始化界面
	private void initWidget() {
		// 我的信息
		infoTv = (TextView) mActivity.findViewById(R.id.me_info);
		infoTv.setOnClickListener(this);
		// 微信店
		wechatTv = (TextView) mActivity.findViewById(R.id.me_wechat);
		wechatTv.setOnClickListener(this);
		// 礼品记录
		giftRecord = (TextView) mActivity.findViewById(R.id.me_gift_record);
		giftRecord.setOnClickListener(this);
		// 我的积分
		pointTv = (TextView) mActivity.findViewById(R.id.me_point);
		pointTv.setOnClickListener(this);
		// 用户头像
		userHeadImageView = (CircleImageView) mActivity.findViewById(R.id.iv_user_head_icon);
		setUserHeadImageView = (ImageView) mActivity.findViewById(R.id.iv_set_user_head);
		courImg = (ImageView) mActivity.findViewById(R.id.title_right_conv);
		courImg.setOnClickListener(this);
		converFlag = (View) mActivity.findViewById(R.id.conver_flag);
		setUserHeadImageView.setOnClickListener(this);

		// 用户名字
		userName = (TextView) mActivity.findViewById(R.id.me_user_name_txt);
		// 红包price
		redPaper = (TextView) mActivity.findViewById(R.id.me_red_paper_txt);
		whiteBanner = (TextView) mActivity.findViewById(R.id.me_white);
		whiteBanner.setOnClickListener(this);
		// 积分
		wineNum = (TextView) mActivity.findViewById(R.id.me_wine_num_txt);
		// 用户地址
		userAddress = (TextView) mActivity.findViewById(R.id.me_user_address);
		// progress_change
		progressChange = (ImageView) mActivity.findViewById(R.id.progress_change);

		// 显示阶梯相关专案
		progressBottom = (TextView) mActivity.findViewById(R.id.progress_bottom);
		progressClass = (TextView) mActivity.findViewById(R.id.progress_class);
		progressTxt = (TextView) mActivity.findViewById(R.id.progress_txt);
		// 我的进度条
		progressMe = (LinearLayout) mActivity.findViewById(R.id.progress_me);
		// 点击事件
		progressMe.setOnClickListener(this);

		// 红包区域
		redPaperArea = (LinearLayout) mActivity.findViewById(R.id.me_red_paper_area);
		// 点击事件
		redPaperArea.setOnClickListener(this);

		// 红包数量
		redPaperNum = (TextView) mActivity.findViewById(R.id.me_red_paper_num);

		versionTv = (TextView) mActivity.findViewById(R.id.me_version);
		versionTv.setOnClickListener(this);

		// 退出登录
		logoutBtn = (Button) mActivity.findViewById(R.id.logout_btn);
		logoutBtn.setOnClickListener(this);

		// The handlers are given this fragment; their answers come back through onResultHandler.
		sp = LSharePreference.getInstance(mActivity);
		imageLoader = LApplication.getInstance().getImageLoader();

		httpSettingHandler = new HttpSettingHandler(this);

		httpGetGiftHandler = new HttpGetGiftHandler(this);

		// 获取用户头像，上次登录保存在本地的数据
		String pictureUrl = sp.getString("user_picture_thumb_url");
		// With no cached thumbnail URL, the default head drawable is shown.
		if (!TextUtils.isEmpty(pictureUrl)) {
			imageLoader.displayImage(pictureUrl, userHeadImageView);
		} else {
			userHeadImageView.setImageResource(R.drawable.user_default_head);
		}

		waitPayLayout = (LinearLayout) mActivity.findViewById(R.id.wait_pay_layout);
		waitSendLayout = (LinearLayout) mActivity.findViewById(R.id.wait_send_layout);
		waitRecieveLayout = (LinearLayout) mActivity.findViewById(R.id.wait_recieve_layout);
		waitCompleteLayout = (LinearLayout) mActivity.findViewById(R.id.wait_complete_layout);
		waitBackLayout = (LinearLayout) mActivity.findViewById(R.id.wait_back_layout);

		// Every order row is routed to onClick, which tells them apart by view id.
		waitPayLayout.setOnClickListener(this);
		waitSendLayout.setOnClickListener(this);
		waitRecieveLayout.setOnClickListener(this);
		waitCompleteLayout.setOnClickListener(this);
		waitBackLayout.setOnClickListener(this);

		client_phone = (TextView) mActivity.findViewById(R.id.client_phone);
		client_phone.setOnClickListener(this);

		me_pay_order_flag = (TextView) mActivity.findViewById(R.id.me_pay_order_flag);
		me_send_order_flag = (TextView) mActivity.findViewById(R.id.me_send_order_flag);
		me_complete_order_flag = (TextView) mActivity.findViewById(R.id.me_complete_order_flag);
	}

	private void initData() {

		// Each address part uses an empty default, and the parts are joined without separators
		// into one line.
		String province = sp.getString("province", "");
		String city = sp.getString("city", "");
		String area = sp.getString("area", "");
		String detailAddr = sp.getString("detail_address", "");

		store_id = mActivity.getIntent().getStringExtra("store_id");

		String msgCount = mActivity.getIntent().getStringExtra("msgCount");

		userName.setText(sp.getString("display_name"));
		String points = sp.getString("points");
		// A missing cached score is shown as "0分".
		if (TextUtils.isEmpty(points)) {
			points = "0";
		}
		// The badge is shown only when msgCount is non-empty and not "0". Clearing the extra
		// afterwards means a later refresh does not show the badge again once the user has opened
		// the chat list.
		if (!TextUtils.isEmpty(msgCount) && !"0".equals(msgCount)) {
			converFlag.setVisibility(View.VISIBLE);
			mActivity.getIntent().putExtra("msgCount", "");
		}
		wineNum.setText(points + "分");
		userAddress.setText(province + city + area + detailAddr);

	}

	private void doHttp(int type) {
		// Each call opens the progress dialog; onResultHandler closes it when an answer arrives.
		showProgressDialog("");
		Map<String, String> params;
		switch (type) {
		case 0:
			params = new HashMap<String, String>();
			params.put("key", sp.getString("login_key"));
			params.put("display_name", sp.getString("display_name"));
			// Multipart upload of croppedIconFile together with the login key and display name;
			// the answer is routed as REQUEST_TYPE_UPDATE_HEAD_IMAGE.
			LReqFile reqFile = new LReqFile(croppedIconFile.getName(), croppedIconFile, LReqFileType.JPEG);
			List<LReqFile> reqFileList = new ArrayList<LReqFile>();
			reqFileList.add(reqFile);
			LReqEntity entity = new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=user_profile&op=update_profile", params, reqFileList,
					LReqEncode.UTF8);
			httpSettingHandler.request(entity, HttpSettingHandler.REQUEST_TYPE_UPDATE_HEAD_IMAGE);
			break;

		case 1:
			params = new HashMap<String, String>();
			params.put("key", sp.getString("login_key"));
			// Same file upload as the avatar case, but to the business-image endpoint and without
			// display_name.
			reqFile = new LReqFile(croppedIconFile.getName(), croppedIconFile, LReqFileType.JPEG);
			reqFileList = new ArrayList<LReqFile>();
			reqFileList.add(reqFile);
			entity = new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=user_profile&op=update_businees_img", params, reqFileList, LReqEncode.UTF8);
			httpSettingHandler.request(entity, HttpSettingHandler.REQUEST_TYPE_UPLOAD_IMAGE);
			break;
		case 3:
			params = new HashMap<String, String>();
			params.put("key", sp.getString("login_key"));
			// 获取红包
			params.put("gift_status", "0");
			// The answer is routed as REQUEST_GET_UNUSED_GIFT, to the gift-list branch of
			// onResultHandler.
			httpGetGiftHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=gift&op=get_gift_list", params),
					HttpGetGiftHandler.REQUEST_GET_UNUSED_GIFT);
			break;
		case 5:
			params = new HashMap<String, String>();
			params.put("key", sp.getString("login_key"));
			// 获取会员信息
			httpGetGiftHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=member_info", params), HttpGetGiftHandler.REQUEST_GET_POINTS);
			break;
		default:
			break;
		}
	}

	// 获取返回数据
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// Dismissed first for every request id, whether it succeeded or failed.
		dismissProgressDialog();
		switch (requestId) {
		// 上传用户头像
		case HttpSettingHandler.REQUEST_TYPE_UPDATE_HEAD_IMAGE:
			// Success means a non-null message whose code is 200; anything else counts as failure.
			if (msg != null && msg.getWhat() == 200) {
				UserBean bean = (UserBean) msg.getObj();
				// Both URLs are cached; initWidget shows the thumbnail on the next launch.
				sp.setString("user_picture_url", bean.remote_url);
				sp.setString("user_picture_thumb_url", bean.remote_thumb_url);
				if (!TextUtils.isEmpty(bean.remote_thumb_url)) {
					// Clearing both caches keeps a previously cached image from being shown in
					// place of the new avatar.
					imageLoader.clearDiskCache();
					imageLoader.clearMemoryCache();
					imageLoader.displayImage(bean.remote_thumb_url, userHeadImageView);
				} else {
					userHeadImageView.setImageResource(R.drawable.user_default_head);
				}
				T.ss("更改头像成功");

			} else {
				T.ss("更改头像失败");
			}
			break;

		// 上传营业执照
		case HttpSettingHandler.REQUEST_TYPE_UPLOAD_IMAGE:
			if (msg != null && msg.getWhat() == 200) {
				T.ss("上传营业证照片成功");
			} else {
				T.ss("上传营业证照片失败");
			}
			break;

		// 获取红包，服务器返回数据
		case HttpGetGiftHandler.REQUEST_GET_UNUSED_GIFT:
			if (msg != null && msg.getWhat() == 200) {
				// Clearing before adding replaces the list. For example, three gifts give "3个红包"
				// and none gives "暂无红包".
				giftList.clear();
				List<GiftBean> list = msg.getList();
				giftList.addAll(list);

				// 显示当前的红包个数
				if (giftList.size() == 0) {
					redPaperNum.setText("暂无红包");
				} else {
					redPaperNum.setText(giftList.size() + "个红包");
				}

				Float num = 0.0f;
				for (GiftBean bean : list) {
					// Float.parseFloat throws NumberFormatException if a gift_money value is not
					// numeric.
					num += Float.parseFloat(bean.gift_money);
				}

			}
			break;
		case HttpGetGiftHandler.REQUEST_GET_POINTS:
			if (msg != null && msg.getWhat() == 200) {
				// Replaces the placeholder bean; empty point or gift values become "0". For
				// example, point "" shows "0分" and gift_money "12.5" shows "12.5元".
				infoBean = (MemberInfoBean) msg.getObj();
				String userPoints = infoBean.point;
				String userGift = infoBean.gift_money;
				if (TextUtils.isEmpty(userPoints)) {
					userPoints = "0";
				}
				if (TextUtils.isEmpty(userGift)) {
					userGift = "0";
				}
				// site_info must be present in the answer; the phone line is shown only for a
				// non-empty number, which is colored through Html.fromHtml.
				site_phone = infoBean.site_info.site_phone;
				if (!TextUtils.isEmpty(site_phone)) {
					client_phone.setVisibility(View.VISIBLE);
					client_phone.setText(Html.fromHtml("客服电话：<font color=#fb4700>" + site_phone + "</font>"));
				} else {
					client_phone.setVisibility(View.GONE);
				}
				// The white-banner entry appears only when the switch is exactly "1".
				if ("1".equals(infoBean.blank_note_on_off)) {
					whiteBanner.setVisibility(View.VISIBLE);
				} else {
					whiteBanner.setVisibility(View.GONE);
				}
				// Caching the points means initData shows the latest score the next time it runs.
				sp.setString("points", userPoints);
				wineNum.setText(userPoints + "分");
				redPaper.setText(userGift + "元");

				// 订单数量角标
				if (!TextUtils.isEmpty(infoBean.order_total.wait_pay) && !"0".equals(infoBean.order_total.wait_pay)) {
					me_pay_order_flag.setVisibility(View.VISIBLE);
					me_pay_order_flag.setText(infoBean.order_total.wait_pay);
				} else {
					me_pay_order_flag.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(infoBean.order_total.wait_send) && !"0".equals(infoBean.order_total.wait_send)) {
					me_send_order_flag.setVisibility(View.VISIBLE);
					me_send_order_flag.setText(infoBean.order_total.wait_send);
				} else {
					me_send_order_flag.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(infoBean.order_total.wait_recive) && !"0".equals(infoBean.order_total.wait_recive)) {
					me_complete_order_flag.setVisibility(View.VISIBLE);
					me_complete_order_flag.setText(infoBean.order_total.wait_recive);
				} else {
					me_complete_order_flag.setVisibility(View.INVISIBLE);
				}
				if ("1".equals(infoBean.progress_bar_on_off)) {
					progressMe.setVisibility(View.VISIBLE);

					// The full track is 5/7 of the laid-out width from getWidth(), and the bar is
					// scaled by the month's amount over the target line. For example, a width of
					// 700 gives a track of 500; an amount of 300 against a line of 1000 gives 150
					// px. An amount above the line gives a bar longer than the track.
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					progressMe.measure(w, h);
					int width = progressMe.getWidth() * 5 / 7;

					// parseFloat throws if either progress value is not numeric.
					Float money = Float.parseFloat(infoBean.progress_bar.order_amount_month);
					Float clasmoney = Float.parseFloat(infoBean.progress_bar.progress_line);
					float mwidth = money * Float.parseFloat("" + width) / clasmoney;
					progressChange.setBackgroundResource(R.drawable.progress_banner);

					// Copies the existing margins into new FrameLayout params and changes only the
					// width.
					ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(progressChange.getLayoutParams());
					FrameLayout.LayoutParams layoutParams9 = new FrameLayout.LayoutParams(margin9);
					layoutParams9.width = (int) mwidth;
					progressChange.setLayoutParams(layoutParams9);

					progressClass.setText(infoBean.progress_bar.progress_line + "元");
					progressTxt.setText(infoBean.progress_bar.progress_line_str);
				} else {
					progressMe.setVisibility(View.GONE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Kept in fields so onDestroyView can unregister the same instances that were registered.
	 */
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver newReceiver;

	protected void registerBroadcast() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rereads preferences, so whoever sends this broadcast must save the new values
				// before sending it.
				userName.setText(sp.getString("display_name"));
				String province = sp.getString("province");
				String city = sp.getString("city");
				String area = sp.getString("area");
				String detailAddr = sp.getString("detail_address");
				userAddress.setText(province + city + area + detailAddr);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_LOGIN_USER_INFO_CHANGED);
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	protected void unregisterBroadcast() {
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroyView() {
		// Each receiver is registered once per onActivityCreated, and this pairs with it; both use
		// the host activity.
		unregisterBroadcast();
		unregisterBroadcastOrder();
		super.onDestroyView();
	}

	/**
	 * Activity request codes. They share values with some doHttp type numbers, but the two number
	 * sets are unrelated.
	 */
	private static final int REQUEST_TAKE_PHOTO = 3;
	private static final int REQUEST_ALBUM_PHOTO = 4;
	private static final int PHOTO_PICKED_WITH_DATA = 5;

	/**
	 * The two values reqType takes to pick the dialog title, the result branch and the upload
	 * endpoint.
	 */
	private static final String REQEST_REGISTERED_PHOTO = "upload_registered_photo";
	private static final String REQEST_USER_PHOTO = "upload_user_photo";

	private static final String REQEST_GIFT_INFO = "get_gift_info";


	/**
	 * Asks the host to switch to the content named by tag; does nothing if the fragment is
	 * detached or hosted elsewhere.
	 */
	private void switchFragment(String tag) {
		if (getActivity() != null && getActivity() instanceof MainActivity) {
			MainActivity ma = (MainActivity) getActivity();
			ma.switchContent(tag);
		}
	}
}
