/*
 * Runs a three-step registration form for a store account. Step 1 takes name, phone and password;
 * step 2 takes region, detailed address, store name and an optional store type; step 3 takes a
 * licence photo and the agreement checkbox. Moving past step 3 submits everything. Every input is
 * gathered into the single `request` bean, which doHttp(0) turns into form parameters. The region
 * comes either from the location callback or from the address wheel, and both paths call check().
 * check() matches the city against the store-type data fetched at start-up to show the store-type
 * row and set `is_true`. The photo goes from camera or gallery through the system crop into
 * `croppedIconFile`, then it is uploaded. All server replies arrive in onResultHandler, keyed by
 * request id.
 */
package com.tellerex.mall.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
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
import com.tellerex.mall.bean.RegisterRequestBean;
import com.tellerex.mall.bean.StoreTypeBean;
import com.tellerex.mall.common.DocumentsHelper;
import com.tellerex.mall.handler.HttpRegisterHandler;
import com.tellerex.mall.ui.custom.PromptDialog;
import com.tellerex.mall.ui.custom.SelectPhotoDialog;
import com.tellerex.mall.ui.custom.wheel.AddressWhell;
import com.tellerex.mall.ui.custom.wheel.StoreTypeWhell;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.util.LocationUtil;
import com.tellerex.mall.util.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends LActivity implements View.OnClickListener,
		BDLocationListener {
	private TitleBar titleBar;
	// 第一步
	private CheckBox readMeCb;
	private TextView readMe;
	/**
	 * Step-one inputs; checkInfo copies them into `request` only after every rule passes.
	 */
	private EditText regName, regPhone, regPwd, regPwdConfim;

	private LinearLayout laoutBase, laoutAddress, laoutVerify, stlayout, lawLayout;
	private TextView tabBase, tabAddress, tabVerify, uploadImg;
	private Button regNext;
	/**
	 * Step-two and step-three inputs. `cityInfo` and `storeType` open wheels on click rather than
	 * taking typed text.
	 */
	private EditText cityInfo, address, storeType, storeName, businessCode,
			inviteCode;
	private LSharePreference sp;
	/**
	 * Shared accumulator for the whole flow. It is written by checkInfo, both wheel callbacks, the
	 * location callback and the upload reply, and read by doHttp(0) when registering.
	 */
	private RegisterRequestBean request;
	// 处理异步请求
	private HttpRegisterHandler httpRegisterHandler;
	// 所处步骤
	private int step = 1;
	/**
	 * Started in onLCreate and stopped inside the first onReceiveLocation call, whether or not
	 * that call carries a location.
	 */
	private LocationUtil locationUtil;

	/** 请求相机 */
	private static final int REQUEST_TAKE_PHOTO = 3;
	/** 请求相册 */
	private static final int REQUEST_ALBUM_PHOTO = 4;
	/** 图片截取 */
	private static final int PHOTO_PICKED_WITH_DATA = 5;
	/** 头像存放位置 根目录下 imageIcons */
	public static final String HEAD_ICON_DIC = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "WineMall"
			+ File.separator + "imageIcons";
	/** 头像名称 cropped_head_icon */
	public static final String CROPPED_ICON_FILE = "cropped_head_icon.jpg";
	/** 图片裁剪尺寸 480 */
	public static final int PIC_CROP_SIZE = 480;
	/**
	 * Camera output target. initHeadIconFile gives it a fresh timestamped path for each capture,
	 * and it is saved in instance state so the crop step can still find it if the activity is
	 * recreated while the camera runs.
	 */
	private File headIconFile;
	/**
	 * Fixed crop output, HEAD_ICON_DIC/cropped_head_icon.jpg. It is set in onActivityResult before
	 * doCropPhoto and is later the file read and uploaded.
	 */
	private File croppedIconFile = null;
	/** 商圈 和商店类型 */
	private StoreTypeBean storeTypeBean = new StoreTypeBean();
	/**
	 * Member types for the city matched by check(). They feed StoreTypeWhell and the type-to-id
	 * lookup; until a match happens this is the initial empty list.
	 */
	private List<StoreTypeBean.MemberType> smt = new ArrayList<StoreTypeBean.MemberType>();

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		// `request` is created before the location client starts because onReceiveLocation writes
		// into it.
		request = new RegisterRequestBean();
		httpRegisterHandler = new HttpRegisterHandler(this);
		sp = LSharePreference.getInstance(this);
		locationUtil = new LocationUtil(this);
		locationUtil.start();
		initTitleBar();
		initView();
		// Fetches the store-type data; check() only becomes meaningful after onResultHandler
		// replaces `storeTypeBean`.
		doHttp();
		// Restores the photo paths after recreation, so a camera or crop result arriving
		// afterwards still refers to the same files.
		if (savedInstanceState != null) {
			headIconFile = (File) savedInstanceState.getSerializable("headIconFile");
			croppedIconFile = (File) savedInstanceState.getSerializable("croppedIconFile");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// File is Serializable, so both paths go into the bundle as they are and may be null.
		outState.putSerializable("headIconFile", headIconFile);
		outState.putSerializable("croppedIconFile", croppedIconFile);
	}

	/** 初始化 */
	private void doHttp() {
		// GET_STORE_TYPE reply is handled in onResultHandler, which stores the bean and reruns
		// check() if a city is already known.
		httpRegisterHandler
				.request(new LReqEntity(getString(R.string.app_service_url)
						+ "index.php?act=login&op=member_type"), HttpRegisterHandler.GET_STORE_TYPE);

	}

	/** 初始化view */
	private void initView() {
		readMeCb = (CheckBox) findViewById(R.id.register_read_me_cb);
		readMe = (TextView) findViewById(R.id.register_read_me_tv);
		regName = (EditText) findViewById(R.id.et_reg_name);
		regPhone = (EditText) findViewById(R.id.et_reg_phone);
		regPwd = (EditText) findViewById(R.id.et_reg_pwd);
		regPwdConfim = (EditText) findViewById(R.id.et_reg_pwd_confim);

		laoutBase = (LinearLayout) findViewById(R.id.layout_register_base);
		laoutAddress = (LinearLayout) findViewById(R.id.layout_register_address);
		laoutVerify = (LinearLayout) findViewById(R.id.layout_register_verify);
		// 商家类型 隐藏布局
		stlayout = (LinearLayout) findViewById(R.id.store_type_layout);
		lawLayout = (LinearLayout) findViewById(R.id.law_layout);

		tabBase = (TextView) findViewById(R.id.tv_reg_tab_base);
		tabAddress = (TextView) findViewById(R.id.tv_reg_tab_address);
		tabVerify = (TextView) findViewById(R.id.tv_reg_tab_verify);

		regNext = (Button) findViewById(R.id.btn_reg_next);
		regNext.setOnClickListener(this);

		cityInfo = (EditText) findViewById(R.id.et_reg_city);
		storeType = (EditText) findViewById(R.id.et_reg_store_type);
		address = (EditText) findViewById(R.id.et_reg_address);
		storeName = (EditText) findViewById(R.id.et_reg_store_name);
		businessCode = (EditText) findViewById(R.id.et_business_code);
		inviteCode = (EditText) findViewById(R.id.et_invite_code);

		cityInfo.setOnClickListener(this);
		storeType.setOnClickListener(this);
		uploadImg = (TextView) findViewById(R.id.tv_reg_upload);
		uploadImg.setOnClickListener(this);
		readMe.setOnClickListener(this);

		String readme = "我已经阅读并接受"
				+ "<font color=\"#ff0000\"><u>一起卖酒网用户协议</u></font>";
		// Html.fromHtml turns the font and underline tags into styled text for the agreement link.
		readMe.setText(Html.fromHtml(readme));

	}

	/** 初始化titlebar */
	private void initTitleBar() {
		// The title bar is attached to the first child of the content frame, so it relies on
		// setContentView having run first.
		titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0));
		titleBar.setTitle(getString(R.string.register_title));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow behaves like the hardware back key: it leaves on step 1 and
				// otherwise goes one step back.
				if (step == 1) {
					finish();
				} else {
					changeStep(false);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves on step 1 and otherwise steps back; the method returns false for every key
		// code.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (step == 1) {
				finish();
			} else {
				changeStep(false);
			}
		}
		return false;
	}

	/** 地区选择控件 */
	private void showWhell() {
		AddressWhell addressWhell = new AddressWhell(this);
		// Passes the current region values so the wheel can open at them; these may be names
		// filled in by the location callback.
		addressWhell.init(request.prov_code, request.city_code,
				request.area_code);
		addressWhell.setWheelResultListenerr(new AddressWhell.WheelResultListener() {

			@Override
			public void onResult(String mCurrentProviceName,
					String mCurrentCityName, String mCurrentDistrictName) {
				// The wheel reports names, and these names are stored in the *_code fields and
				// later sent as prov_code, city_code and area_code.
				request.prov_code = mCurrentProviceName;
				request.city_code = mCurrentCityName;
				request.area_code = mCurrentDistrictName;
				// Joined with no separator, e.g. "A", "B" and "C" show as "ABC".
				cityInfo.setText(request.prov_code + request.city_code
						+ request.area_code);
				// 判断是否有商业类型
				check();
			}
		});

	}

	/** 商业类型选择控件 */
	private void showTypeWhell() {
		StoreTypeWhell stWhell = new StoreTypeWhell(this, smt);
		stWhell.init(request.store_type);
		stWhell.setWheelResultListenerr(new StoreTypeWhell.WheelResultListener() {

			@Override
			public void onResult(String mCurrentStoreType, String which) {
				// 循环拿到对应的id
				for (int i = 0; i < smt.size(); i++) {
					if (mCurrentStoreType.equals(smt.get(i).type)) {
						request.store_type = smt.get(i).id;
					}
				}
				storeType.setText(mCurrentStoreType);
			}
		});
	}

	// 百度定位，回调结果
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			// Stored as "longitude,latitude", e.g. 113.3 and 23.1 give "113.3,23.1".
			request.address_code = location.getLongitude() + ","
					+ location.getLatitude();
			// Null or empty parts become "", so check() and the later replace on prov_code get a
			// string.
			request.prov_code = TextUtils.isEmpty(location.getProvince()) ? ""
					: location.getProvince();
			request.city_code = TextUtils.isEmpty(location.getCity()) ? ""
					: location.getCity();
			request.area_code = TextUtils.isEmpty(location.getDistrict()) ? ""
					: location.getDistrict();
			cityInfo.setText(request.prov_code + request.city_code
					+ request.area_code);
		}
		// Stopped on the first callback even when `location` is null; check() still runs with
		// whatever region is held.
		locationUtil.stop();
		check();
	}

	/** 商业区列表有此城市则显示商家类型 */
	private Boolean is_true = false;

	/**
	 * Exact string match of city_code against each area_name; the first match wins and supplies
	 * `smt`. With no match the row becomes INVISIBLE (it keeps its space), `is_true` is false, and
	 * `smt` keeps whatever list it held before.
	 */
	private void check() {
		is_true = false;
		for (int i = 0; i < storeTypeBean.arealist.size(); i++) {
			if (request.city_code.equals(storeTypeBean.arealist.get(i).area_name)) {// 商业区列表
				is_true = true;
				smt = storeTypeBean.arealist.get(i).member_type;
				break;
			}
		}
		if (is_true == true) {
			stlayout.setVisibility(View.VISIBLE);
		} else {
			stlayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 每步验证完后改变按钮样式+布局
	 * 
	 * @param nextBack
	 *            true:下一步 false:上一步
	 */
	private void changeStep(boolean nextBack) {
		// `step` stays within 1 to 4. Going back from 1 is blocked here, but callers finish()
		// instead.
		if (nextBack) {// 下一步
			if (step < 4) {
				step++;
			}
		} else {// 上一步
			if (step > 1) {
				step--;
			}
		}

		// The small arrow is shared as the right-hand icon of the first two tabs; setBounds is
		// needed because setCompoundDrawables does not size drawables.
		Drawable iconRight = getResources().getDrawable(R.drawable.arrow_small);
		// 这一步必须要做,否则不会显示.
		iconRight
				.setBounds(0, 0, iconRight.getMinimumWidth(),
						iconRight.getMinimumHeight());

		// 第一步
		if (step == 1) {
			// Step 1: only the first tab icon is in the active style, and only the base layout is
			// visible.
			lawLayout.setVisibility(View.GONE);
			Drawable iconLeft = getResources()
					.getDrawable(R.drawable.step_one_in);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabBase.setCompoundDrawables(iconLeft, null, iconRight, null);
			iconLeft = getResources().getDrawable(R.drawable.step_two_out);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabAddress.setCompoundDrawables(iconLeft, null, iconRight, null);
			iconLeft = getResources().getDrawable(R.drawable.step_three_out);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabVerify.setCompoundDrawables(iconLeft, null, null, null);
			laoutVerify.setVisibility(View.GONE);
			laoutAddress.setVisibility(View.GONE);
			laoutBase.setVisibility(View.VISIBLE);
			regNext.setText("下一步");
		} else if (step == 2) { // 第二步
			// Step 2: the first two tab icons are active, and the address layout replaces the base
			// layout.
			lawLayout.setVisibility(View.GONE);
			Drawable iconLeft = getResources()
					.getDrawable(R.drawable.step_one_in);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabBase.setCompoundDrawables(iconLeft, null, iconRight, null);
			iconLeft = getResources().getDrawable(R.drawable.step_two_in);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabAddress.setCompoundDrawables(iconLeft, null, iconRight, null);
			iconLeft = getResources().getDrawable(R.drawable.step_three_out);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabVerify.setCompoundDrawables(iconLeft, null, null, null);
			laoutVerify.setVisibility(View.GONE);
			laoutBase.setVisibility(View.GONE);
			laoutAddress.setVisibility(View.VISIBLE);
			regNext.setText("下一步");
		} else if (step == 3) {// 第三步
			// Step 3: all three tabs are active, the verify and agreement layouts are shown, and
			// the button reads as final.
			Drawable iconLeft = getResources()
					.getDrawable(R.drawable.step_one_in);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabBase.setCompoundDrawables(iconLeft, null, iconRight, null);
			iconLeft = getResources().getDrawable(R.drawable.step_two_in);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabAddress.setCompoundDrawables(iconLeft, null, iconRight, null);
			iconLeft = getResources().getDrawable(R.drawable.step_three_in);
			iconLeft.setBounds(0, 0, iconLeft.getMinimumWidth(),
					iconLeft.getMinimumHeight());
			tabVerify.setCompoundDrawables(iconLeft, null, null, null);
			laoutBase.setVisibility(View.GONE);
			laoutAddress.setVisibility(View.GONE);
			laoutVerify.setVisibility(View.VISIBLE);
			lawLayout.setVisibility(View.VISIBLE);
			regNext.setText("完成注册");
		} else if (step == 4) {// 第四步
			// Step 4 keeps the step 3 screen and only submits. A later click on the button passes
			// checkInfo (no step branch applies) and changeStep(true) leaves step at 4, so it
			// submits again. Back returns to step 3.
			doHttp(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg_next:
			// The step only advances when the current step's validation passes.
			if (checkInfo()) {
				changeStep(true);
			}
			break;
		case R.id.et_reg_city:
			showWhell();
			break;
		case R.id.et_reg_store_type:// 商家类型
			// The store-type wheel opens only once a city is known, since `smt` depends on the
			// city match.
			if (!TextUtils.isEmpty(request.city_code)) {
				showTypeWhell();
			}
			break;
		case R.id.register_read_me_tv:// 用户协议
			Intent intent = new Intent(this, ReadMeActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_reg_upload: // 上传照片
			showSelectPhotoDialog();
			break;
		default:
			break;
		}

	}

	/** 选择图片dialog */
	protected void showSelectPhotoDialog() {
		// The dialog's confirm button starts the camera and its cancel button opens the gallery.
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {// take photo
																	// 拍照
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getPicFromCapture();
						dialog.dismiss();
					}
				};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {// load photo
																// 调用相册
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.d("WineMall", "RegisterVerifyActivity 调用系统相册");
						Intent intent;
						intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
						// Runs after launching the picker; its mkdirs makes sure HEAD_ICON_DIC
						// exists for the crop output written later.
						initHeadIconFile();
						dialog.dismiss();
					}
				};
		SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this,
				"上传营运许可证图片", confirmListener, cancelListener);
		selectPhotoDialog.show();
	}

	private void getPicFromCapture() {
		// The camera is only used when external storage is mounted, since the photo is written to
		// HEAD_ICON_DIC.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			initHeadIconFile(); // 初始化头像存储路径
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the full image goes to headIconFile, which is why the
			// REQUEST_TAKE_PHOTO branch crops that file instead of reading the result Intent.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(headIconFile));
			Log.d("WineMall", "调用系统的拍照功能");
			startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
		} else {
			CommonUtil.showToast(R.string.check_sd_card, this);
			Log.d("WineMall", "没有发现sd卡，请检查sd卡安装是否正确");
		}
	}

	private void initHeadIconFile() {
		// The first File is only the directory; mkdirs creates any missing parents.
		headIconFile = new File(HEAD_ICON_DIC);
		if (!headIconFile.exists()) {
			headIconFile.mkdirs();
		}
		// Each call yields a new name such as wine_photo<currentTimeMillis>.jpg.
		headIconFile = new File(HEAD_ICON_DIC, "wine_photo"
				+ System.currentTimeMillis() + ".jpg");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so nothing changes and nothing is uploaded.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			try {
				switch (requestCode) {
				case REQUEST_TAKE_PHOTO: // 调用系统拍照的 回来调用裁剪功能
					// The old crop is removed first so that a later read cannot pick up a previous
					// image.
					croppedIconFile = new File(HEAD_ICON_DIC,
							CROPPED_ICON_FILE);
					if (croppedIconFile.exists()) {
						croppedIconFile.delete();
					}
					doCropPhoto(headIconFile);
					break;
				case REQUEST_ALBUM_PHOTO: // 系统相册回来
					croppedIconFile = new File(HEAD_ICON_DIC,
							CROPPED_ICON_FILE);
					if (croppedIconFile.exists()) {
						croppedIconFile.delete();
					}

					String path = "";
					Uri uri = data.getData();
					if (uri != null) {
						path = DocumentsHelper.getPath(this, uri);
					}
					if (TextUtils.isEmpty(path)) {
						path = data.getDataString();
						if (!TextUtils.isEmpty(path)
								&& path.startsWith("file:///")) {
							path = path.replace("file://", "");
							try {
								path = URLDecoder.decode(path, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					// Returns before cropping when no file path could be found.
					if (TextUtils.isEmpty(path)) {
						Toast.makeText(this, "剪裁图片失败", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					File iconFile = new File(path);
					doCropPhoto(iconFile);
					break;
				case PHOTO_PICKED_WITH_DATA:// 裁剪完成 拿到文件保存
					// Reads the crop written through EXTRA_OUTPUT; a missing file throws and lands
					// in the catch below.
					FileInputStream fis = new FileInputStream(croppedIconFile);
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();

					// The progress dialog is dismissed in onResultHandler when the upload reply
					// arrives.
					doHttp(1);
					showProgressDialog("正在上传");
					break;
				default:
					break;
				}

			} catch (Exception e) {
				// Any exception from the three branches above ends here with a single toast.
				CommonUtil.showToast("修改头像失败", this);
			}
		}
	}

	/**
	 * The crop writes into croppedIconFile, so callers must set that field before calling this.
	 */
	protected void doCropPhoto(File f) {
		try {
			Log.d("Wine", "启动gallery去剪辑这个照片");
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			CommonUtil.showToast("剪辑图片失败", this);
			Log.e("Wine", "Toast:剪辑图片失败", e);
		}
	}

	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	private Intent getCropImageIntent(Uri photoUri) {
		Log.d("Wine", "从系统拍照返回  进入图片裁剪");
		// Square 1:1 crop scaled to 480x480. With return-data false the result is only written to
		// the EXTRA_OUTPUT file, not returned in the Intent.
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
	 * 接受返回数据
	 * 
	 * @param msg
	 */
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// requestId is one of the ids passed to httpRegisterHandler.request in doHttp() and
		// doHttp(int).
		switch (requestId) {
		case HttpRegisterHandler.REQUEST_TYPE_REGISTER:// 提交注册信息
			if (msg != null && msg.getWhat() == 200) {
				// With status 200, "0" shows a pending-review dialog that leads to login, and "1"
				// goes straight to login with the phone. Any other string with status 200 does
				// nothing.
				if ("0".equals(msg.getStr())) {
					new PromptDialog.Builder(this).setTitle("注册成功")
							.setMessage("需要账号审核，请耐心等待")
							.setButton1("确定", new PromptDialog.OnClickListener() {

								@Override
								public void onClick(Dialog dialog, int which) {
									// 跳转登陆
									Intent intent = new Intent(
											RegisterActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
									dialog.dismiss();
								}
							}).show();
				} else if ("1".equals(msg.getStr())) {
					T.ss("注册成功，请登录");
					// 跳转登陆携带手机号
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					intent.putExtra("user_phone", request.phone);
					// Stores the phone under "uname" in preferences alongside passing it as an
					// extra.
					sp.setString("uname", request.phone);
					startActivity(intent);
					finish();
				}

			} else if (msg != null) {
				T.ss(msg.getStr());
			}
			break;
		case HttpRegisterHandler.REQUEST_TYPE_UPLOAD_IMAGE:// 上传图片
			// Closes the dialog opened in onActivityResult after doHttp(1).
			dismissProgressDialog();
			if (msg != null && msg.getWhat() == 200) {
				// The string returned by the server is kept and later sent as business_img on
				// registration.
				request.businees_img = msg.getStr();
				T.ss("上传成功");
			} else if (msg != null) {
				T.ss(msg.getStr());
			}
			break;
		case HttpRegisterHandler.GET_STORE_TYPE:// 初始化商圈商家类型
			dismissProgressDialog();
			if (msg != null && msg.getWhat() == 200) {
				storeTypeBean = (StoreTypeBean) msg.getObj();
				// Covers the case where the location fix arrived before this data, when check()
				// had no areas to match.
				if (!TextUtils.isEmpty(request.city_code)) {
					check();
				}
			} else if (msg != null) {
				T.ss(msg.getStr());
			}
		}
	}

	/**
	 * 相应上传
	 * 
	 * @param type
	 *            0：注册,1:上传
	 */
	private void doHttp(int type) {
		Map<String, String> params = new HashMap<>();
		switch (type) {
		case 0:// 注册
			params.put("phone", request.phone);
			params.put("password", request.password);
			params.put("password_confirm", request.password_confirm);
			params.put("username", request.username);
			params.put("business_img", request.businees_img);
			// Only the province has "省" stripped, e.g. "X省" is sent as "X".
			params.put("prov_code", request.prov_code.replace("省", ""));
			params.put("city_code", request.city_code);
			params.put("area_code", request.area_code);
			params.put("address_detail", request.address_detail);
			params.put("store_name", request.store_name);
			params.put("address_code", request.address_code);
			params.put("business_code", request.businees_code);
			params.put("invite_code", request.invite_code);
			params.put("client", "android");
			// store_type is sent only when the last check() matched the city.
			if (is_true) {
				params.put("store_type", request.store_type);
			}
			LReqEntity entity = new LReqEntity(getString(R.string.app_service_url)
					+ "index.php?act=login&op=address_register", params);
			httpRegisterHandler.request(entity, HttpRegisterHandler.REQUEST_TYPE_REGISTER);
			break;
		case 1:// 上传图片
			params.put("type", "0");
			// Sends croppedIconFile as a JPEG file part, with type "0" as a form field.
			LReqFile reqFile = new LReqFile(croppedIconFile.getName(),
					croppedIconFile, LReqFileType.JPEG);
			List<LReqFile> reqFileList = new ArrayList<LReqFile>();
			reqFileList.add(reqFile);
			entity = new LReqEntity(getString(R.string.app_service_url)
					+ "index.php?act=login&op=upload_file", params, reqFileList,
					LReqEncode.UTF8);
			httpRegisterHandler.request(entity, HttpRegisterHandler.REQUEST_TYPE_UPLOAD_IMAGE);
			break;

		}
	}

	/** 检查信息 */
	private boolean checkInfo() {
		// Checks run in order and return on the first failure, after T.ss is called with that
		// message.
		if (step == 1) {// 第一步
			String nameStr = regName.getText().toString().trim();
			String phoneStr = regPhone.getText().toString().trim();
			String pwdStr = regPwd.getText().toString().trim();
			String confimStr = regPwdConfim.getText().toString().trim();
			if (TextUtils.isEmpty(nameStr)) {
				T.ss("请输入姓名");
				return false;
			}
			if (TextUtils.isEmpty(phoneStr)) {
				T.ss("请输入手机号");
				return false;
			}
			if (TextUtils.isEmpty(pwdStr)) {
				T.ss("请输入密码");
				return false;
			}
			if (TextUtils.isEmpty(confimStr)) {
				T.ss("请输入确认密码");
				return false;
			}
			if (!confimStr.equals(pwdStr)) {
				T.ss("两次密码不一致");
				return false;
			}
			// Both passwords must be 6 to 18 characters inclusive; they are already known to be
			// equal here.
			if (confimStr.length() < 6 || pwdStr.length() < 6) {
				T.ss("密码长度最少为六位");
				return false;
			}
			if (confimStr.length() > 18 || pwdStr.length() > 18) {
				T.ss("密码长度最多为18位");
				return false;
			}
			// The name must be 2 to 5 characters after trimming.
			if (nameStr.length() < 2||nameStr.length()>5) {
				T.ss("用户名长度需在2到5个字");
				return false;
			}
			// Only a minimum length of 11 is enforced; longer input passes.
			if (phoneStr.length() < 11) {
				T.ss("手机号不正确");
				return false;
			}
			// Copied into `request` only after every step-one rule has passed.
			request.username = nameStr;
			request.phone = phoneStr;
			request.password = pwdStr;
			request.password_confirm = confimStr;
		} else if (step == 2) {// 第二步
			String addressStr = address.getText().toString().trim();
			if (TextUtils.isEmpty(addressStr)) {
				T.ss("请输入详细地址");
				return false;
			}
			String cityTxt = cityInfo.getText().toString().trim();
			if (TextUtils.isEmpty(cityTxt)) {
				T.ss("请选择地区");
				return false;
			}
			String storename = storeName.getText().toString().trim();
			if (TextUtils.isEmpty(storename)) {
				T.ss("请输入店名");
				return false;
			}
			request.address_detail = addressStr;
			request.store_name = storename;
		} else if (step == 3) {// 第三步
			if (!readMeCb.isChecked()) {
				T.ss("请确认已阅读用户协议");
				return false;
			}
		}
		// Runs after every passing step, hidden or not, so `request` always holds the latest text
		// of these optional fields.
		request.businees_code = businessCode.getText().toString().trim();
		request.invite_code = inviteCode.getText().toString().trim();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService is called in onResume and onPause as a matching pair.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
