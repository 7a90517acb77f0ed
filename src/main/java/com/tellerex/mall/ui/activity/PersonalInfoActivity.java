/*
 * Shows a profile menu whose rows open screens for user info, password and address, and lets the
 * user upload either an avatar or a business-licence photo taken with the camera or picked from
 * the gallery. A row click sets reqType, which picks the dialog title, decides whether the image
 * is cropped, and selects the upload request. The flow goes from onClick to showSelectPhotoDialog,
 * then to a camera or gallery intent, then to onActivityResult. Licence photos go straight to
 * uploadHeadIcon, while avatars first pass through the system cropper (doCropPhoto) and come back
 * under PHOTO_PICKED_WITH_DATA. uploadHeadIcon calls doHttp, whose reply arrives in
 * onResultHandler. reqType, headIconFile and croppedIconFile are saved in onSaveInstanceState and
 * restored in onLCreate, so they survive recreation while the camera or cropper is in front.
 */
package com.tellerex.mall.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import com.tellerex.mall.common.DocumentsHelper;
import com.tellerex.mall.handler.HttpSettingHandler;
import com.tellerex.mall.ui.MApplication;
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

public class PersonalInfoActivity extends LActivity implements View.OnClickListener {

	private TextView infoTv;
	private TextView pwdTv;
	private TextView photoTv;
	private TextView addressTv;
	private TitleBar titleBar;
	private LSharePreference sp;
	private static final String REQEST_USER_PHOTO = "upload_user_photo";
	private static final String REQEST_REGISTERED_PHOTO = "upload_registered_photo";
	/**
	 * Empty until a row is clicked; while empty, neither the dialog-title branch nor either upload
	 * branch matches.
	 */
	private String reqType = "";
	
	private static final String REQEST_GIFT_INFO = "get_gift_info";
	/**
	 * Folder on external storage where camera photos and the cropped avatar are written.
	 */
	public static final String HEAD_ICON_DIC = Environment.getExternalStorageDirectory() 
			+ File.separator 
			+ "WineMall" 
			+ File.separator 
			+ "imageIcons";
	/**
	 * Width and height in pixels asked of the cropper; with a 1:1 aspect this gives a 480 x 480
	 * image.
	 */
	public static final int PIC_CROP_SIZE = 480;
	/**
	 * Fixed name, so each crop replaces the previous cropped image in HEAD_ICON_DIC.
	 */
	public static final String CROPPED_ICON_FILE = "cropped_head_icon.jpg";
	/**
	 * Target file for the camera; initHeadIconFile gives it a new timestamped name on each use.
	 */
	private  File headIconFile;
	/**
	 * The file doHttp uploads: the cropped output for avatars, but the original picture itself for
	 * licence photos.
	 */
	private  File croppedIconFile = null;
	private HttpSettingHandler httpSettingHandler;
	/**
	 * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
	 */
	private static final int REQUEST_TAKE_PHOTO = 3;
	private static final int REQUEST_ALBUM_PHOTO = 4;
	private static final int PHOTO_PICKED_WITH_DATA = 5;
	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.personal_info_layout);
		initView();
		initTitleBar();
		if (savedInstanceState != null) {
			String savedType = savedInstanceState.getString("reqType");
			if (savedType != null) {
				reqType = savedType;
			}
			// Restores the files chosen before the activity was recreated; they stay null if they
			// were never set.
			headIconFile = (File) savedInstanceState.getSerializable("headIconFile");
			croppedIconFile = (File) savedInstanceState.getSerializable("croppedIconFile");
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("reqType", reqType);
		outState.putSerializable("headIconFile", headIconFile);
		outState.putSerializable("croppedIconFile", croppedIconFile);
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		infoTv=(TextView) findViewById(R.id.me_info);
		infoTv.setOnClickListener(this);
		pwdTv=(TextView) findViewById(R.id.me_pwd);
		pwdTv.setOnClickListener(this);
		photoTv=(TextView) findViewById(R.id.me_photo);
		photoTv.setOnClickListener(this);
		addressTv=(TextView) findViewById(R.id.me_address);
		addressTv.setOnClickListener(this);
		sp=LSharePreference.getInstance(this);
		httpSettingHandler = new HttpSettingHandler(PersonalInfoActivity.this);
	}
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		// Creates the title bar only once and reuses it on later calls.
		if (titleBar == null) {
			// The title bar attaches to the inflated layout's root, which is the first child of
			// the content frame.
			ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
			View rootView = contentView.getChildAt(0);
			titleBar = new TitleBar(PersonalInfoActivity.this, rootView);
		}
		titleBar.setTitle("个人资料");
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.me_info:
			intent=new Intent(PersonalInfoActivity.this, UpdateUserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.me_pwd:
			intent=new Intent(PersonalInfoActivity.this, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.me_photo:
			// reqType is set before the dialog opens, because the title and every later result
			// branch read it.
			reqType = REQEST_REGISTERED_PHOTO;
			showSelectPhotoDialog();
			break;
		case R.id.me_address:
			intent=new Intent(PersonalInfoActivity.this, ModifyAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_set_user_head: //选择头像按钮
			reqType = REQEST_USER_PHOTO;
			showSelectPhotoDialog();
			break;
		
		}
	}

	/**
	 * 进行网络请求
	 */
	private void doHttp(int requestId) {
		// The progress dialog stays up until onResultHandler dismisses it.
		showProgressDialog("正在加载数据...");
		Map<String, String> params = new HashMap<String, String>();
		switch (requestId) {
		// Request 0 is the avatar upload: it sends the login key and display name with the image
		// to update_profile.
		case 0:
			params.put("key", sp.getString("login_key"));
			params.put("display_name", sp.getString("display_name"));
			// croppedIconFile must already be set; if it is null, getName throws a
			// NullPointerException.
			LReqFile reqFile = new LReqFile(croppedIconFile.getName(), croppedIconFile, LReqFileType.JPEG);
			List<LReqFile> reqFileList = new ArrayList<LReqFile>();
			reqFileList.add(reqFile);
			LReqEntity entity = new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=user_profile&op=update_profile", params, reqFileList, LReqEncode.UTF8);

			httpSettingHandler.request(entity, requestId);
			break;
		// Request 1 is the licence upload: only the login key travels with the image.
		case 1:
			params.put("key", sp.getString("login_key"));
			LReqFile imgReqFile = new LReqFile(croppedIconFile.getName(), croppedIconFile, LReqFileType.JPEG);
			List<LReqFile> imgReqFileList = new ArrayList<LReqFile>();
			imgReqFileList.add(imgReqFile);
			LReqEntity imgEntity = new LReqEntity(MApplication.get().getAppServiceUrl() + "index.php?act=user_profile&op=update_businees_img", params, imgReqFileList, LReqEncode.UTF8);
			httpSettingHandler.request(imgEntity, requestId);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示选择图片方式的对话框
	 */
	protected void showSelectPhotoDialog () {
		// The confirm button takes a photo with the camera; the cancel button opens the gallery.
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				getPicFromCapture();
				dialog.dismiss();
			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Log.d("Wine", "SettingFragment 调用系统相册");
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
				// Called only to make sure HEAD_ICON_DIC exists, since the cropper later writes
				// croppedIconFile there; the timestamped name is not used for gallery picks.
				initHeadIconFile();
				dialog.dismiss();
			}
		};
		// Stays empty if reqType matches neither photo type.
		String dialogTitle = "";
		if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
			dialogTitle = "上传营业证照片";
		} else if (REQEST_USER_PHOTO.equals(reqType)) {
			dialogTitle = "上传个人头像";
		}
		SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(this, dialogTitle, confirmListener, cancelListener);
		selectPhotoDialog.show();
	}
	/**
	 * 创建图片存放目录，并生成新的照片文件路径
	 */
	private void initHeadIconFile() {
		// The directory path is used first to create the folder, then headIconFile is reassigned
		// to a new photo file inside it.
		headIconFile = new File(HEAD_ICON_DIC);
		if (!headIconFile.exists()) {
			headIconFile.mkdirs();
		}
		// A millisecond timestamp gives each capture its own file name.
		headIconFile = new File(HEAD_ICON_DIC, "wine_photo" + System.currentTimeMillis() + ".jpg");
	}
	/**
	 * 从照相获取图片
	 */
	private void getPicFromCapture() {
		// 检查SD卡是否安装
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 指定调用相机拍照后照片的存储路径
			initHeadIconFile();
			// EXTRA_OUTPUT makes the camera write the full image to headIconFile, so the result
			// branch reads that file rather than the returned Intent.
			Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headIconFile));
			Log.d("Wine", "调用系统的拍照功能");
			startActivityForResult(cameraintent, REQUEST_TAKE_PHOTO);
		} else {
			CommonUtil.showToast(R.string.check_sd_card, PersonalInfoActivity.this);
			Log.d("Wine", "没有发现sd卡，请检查sd卡安装是否正确");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the earlier files as they were.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// 从相机返回,对获取的图片进行裁剪
				try {
					// Any earlier cropped image is removed so the cropper writes a fresh file.
					croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
					if (croppedIconFile.exists()) {
						croppedIconFile.delete();
					}
					if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
						// Licence photos skip cropping and upload the camera file unchanged.
						croppedIconFile = headIconFile;
						CommonUtil.showToast("等待上传营业证照片", PersonalInfoActivity.this);
						uploadHeadIcon();
					} else if (REQEST_USER_PHOTO.equals(reqType)) {
						// Avatars are cropped first; the upload waits for the
						// PHOTO_PICKED_WITH_DATA result.
						doCropPhoto(headIconFile);
					}
				} catch (Exception e) {
					CommonUtil.showToast("修改失败", PersonalInfoActivity.this);
				}
				break;

			case REQUEST_ALBUM_PHOTO:
				try {
					croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
					if (croppedIconFile.exists()) {
						croppedIconFile.delete();
					}
					
					String selectedImage = "";
					
					// The gallery URI is first resolved to a file path through DocumentsHelper; if
					// that yields nothing, the raw data string is tried next.
					Uri uri = data.getData();
					if (uri != null) {
						selectedImage = DocumentsHelper.getPath(PersonalInfoActivity.this, uri);
					}
					
					if (TextUtils.isEmpty(selectedImage)) {
						selectedImage = data.getDataString();
						if (!TextUtils.isEmpty(selectedImage) && selectedImage.startsWith("file:///")) {
							selectedImage = selectedImage.replace("file://", "");
							
							try {
								selectedImage = URLDecoder.decode(selectedImage, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					
					// If no usable path is found, a toast is shown and nothing is uploaded.
					if (TextUtils.isEmpty(selectedImage)) {
						Toast.makeText(PersonalInfoActivity.this, "剪裁图片失败", Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
						croppedIconFile = new File(selectedImage);
						CommonUtil.showToast("等待上传营业证照片", PersonalInfoActivity.this);
						uploadHeadIcon();
					} else if (REQEST_USER_PHOTO.equals(reqType)) {
						doCropPhoto(new File(selectedImage));
					}
				} catch (Exception e) {
					CommonUtil.showToast("修改失败", PersonalInfoActivity.this);
				}
				break;

			// The cropper has written its output to croppedIconFile through EXTRA_OUTPUT, so that
			// file is uploaded.
			case PHOTO_PICKED_WITH_DATA:
				try {
					if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
						CommonUtil.showToast("等待上传营业证照片", PersonalInfoActivity.this);
					} else if (REQEST_USER_PHOTO.equals(reqType)) {
						CommonUtil.showToast("等待上传头像", PersonalInfoActivity.this);
					}
					uploadHeadIcon();
				} catch (Exception e) {
					CommonUtil.showToast("修改失败", PersonalInfoActivity.this);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 上传更改后的头像
	 */
	protected void uploadHeadIcon() {
		Log.d("Wine", "上传头像:" + croppedIconFile.getAbsolutePath());
		// Licence photos map to request 1 and avatars to request 0; an empty reqType sends
		// nothing.
		if (REQEST_REGISTERED_PHOTO.equals(reqType)) {
			doHttp(1);
		} else if (REQEST_USER_PHOTO.equals(reqType)) {
			doHttp(0);
		}
	}
	
	/**
	 * 开始拍照进行剪裁设置操作
	 * 
	 * @param f
	 *            原图片文件
	 */
	protected void doCropPhoto(File f) {
		try {
			Log.d("Wine", "启动gallery去剪辑这个照片");
			// Failures such as no app handling the crop action are caught below and shown as a
			// toast.
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

		} catch (Exception e) {
			CommonUtil.showToast("剪辑图片失败", PersonalInfoActivity.this);
			Log.e("Wine", "Toast:剪辑图片失败", e);
		}
	}
	
	/**
	 * Builds the crop intent: a square aspect, PIC_CROP_SIZE output, and JPEG written to
	 * croppedIconFile instead of returned as a bitmap ("return-data" false). croppedIconFile must
	 * be set before this is called.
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
	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// The progress dialog is dismissed on every reply, whatever the request id.
		dismissProgressDialog();
		switch(requestId){
		case 1:
			// Only request 1 shows a message, and a what value of 200 counts as success.
			if (msg != null && msg.getWhat() == 200) {
				
				T.ss("上传营业证照片成功");
			} else {
				T.ss("上传营业证照片失败");
			}
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// StatService onResume and onPause are paired so Baidu statistics can time each page
		// visit.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
