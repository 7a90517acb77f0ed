/*
 * Collects a request to find a product: a text description, up to three pictures and one voice
 * recording, which are then sent to the server. Each picture slot goes through the same chain: a
 * tap sets curImageIndex, the dialog opens the camera or the gallery, onActivityResult hands the
 * file to the system cropper, and the cropped file is shown in the slot and uploaded. Upload and
 * submit replies all come back through onResultHandler, which stores the returned remote urls per
 * slot. curImageIndex is the shared state that ties a pick, its display and its reply to one slot.
 * Submit sends the text together with whatever urls have been collected by then.
 */
package com.tellerex.mall.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tellerex.mall.bean.UserBean;
import com.tellerex.mall.common.DocumentsHelper;
import com.tellerex.mall.handler.HttpFindGoodsHandler;
import com.tellerex.mall.ui.MApplication;
import com.tellerex.mall.ui.custom.RecordButton;
import com.tellerex.mall.ui.custom.SelectPhotoDialog;
import com.tellerex.mall.util.CommonUtil;
import com.tellerex.mall.util.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FindActivity extends LActivity implements View.OnClickListener {

	/**
	 * Fixed file name for the crop output. Every crop writes to the same file, and the file is
	 * deleted before each new crop.
	 */
	public static final String CROPPED_ICON_FILE = "cropped_find_image.jpg";
	/**
	 * Directory under external storage that holds both camera shots and the crop output. It is
	 * computed once, when the class loads.
	 */
	public static final String HEAD_ICON_DIC = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "WineMall"
			+ File.separator + "imageIcons";

	/**
	 * Request codes sent with startActivityForResult and routed in onActivityResult.
	 * PHOTO_PICKED_WITH_DATA marks the result of the crop step.
	 */
	private static final int REQUEST_TAKE_PHOTO = 3;
	private static final int REQUEST_ALBUM_PHOTO = 4;

	private File headIconFile;

	private static final int PHOTO_PICKED_WITH_DATA = 5;

	/**
	 * Width and height in pixels of the square crop output.
	 */
	public static final int PIC_CROP_SIZE = 480;

	private File croppedIconFile = null;

	/**
	 * Slot (1 to 3) that the current pick, display and upload belong to. It stays 0 until a slot
	 * button is tapped.
	 */
	private int curImageIndex = 0;
	private int IMAGE_INDEX_ONE = 1;
	private int IMAGE_INDEX_TWO = 2;
	private int IMAGE_INDEX_THREE = 3;

	private TitleBar titleBar;
	private LSharePreference sp;
	private EditText inputEt;
	private ImageView soundBt;
	private Button submitBt;

	private ImageView addOneBt;
	private ImageView addTwoBt;
	private ImageView addThreeBt;

	private HttpFindGoodsHandler httpfindGoodsHandler;

	private RecordButton recordBt;

	/**
	 * Remote urls returned by successful image uploads, one per slot. Each stays null until its
	 * upload succeeds, and imageUrls joins them.
	 */
	private String mImageUrl1;
	private String mImageUrl2;
	private String mImageUrl3;

	/**
	 * Remote url of the uploaded recording, sent as file_url on submit.
	 */
	private String mAudioUrl;

	@Override
	protected void onLCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_layout);
		initTitleBar();
		initData();
		initView();
		// Restores the slot and file paths that onActivityResult needs if the activity was
		// recreated while the camera, gallery or cropper was in front.
		if (savedInstanceState != null) {
			curImageIndex = savedInstanceState.getInt("curImageIndex");
			headIconFile = (File) savedInstanceState.getSerializable("headIconFile");
			croppedIconFile = (File) savedInstanceState.getSerializable("croppedIconFile");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curImageIndex", curImageIndex);
		outState.putSerializable("headIconFile", headIconFile);
		outState.putSerializable("croppedIconFile", croppedIconFile);
	}

	private void initView() {
		inputEt = (EditText) findViewById(R.id.input_info);
		soundBt = (ImageView) findViewById(R.id.sound);
		submitBt = (Button) findViewById(R.id.submit_btn);
		addOneBt = (ImageView) findViewById(R.id.add_one);
		addTwoBt = (ImageView) findViewById(R.id.add_two);
		addThreeBt = (ImageView) findViewById(R.id.add_three);

		recordBt = (RecordButton) findViewById(R.id.record_audio_button);
		initRecordButton();

		submitBt.setOnClickListener(this);
		addOneBt.setOnClickListener(this);
		addTwoBt.setOnClickListener(this);
		addThreeBt.setOnClickListener(this);
		soundBt.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles the record button between visible and invisible. The slot buttons set
		// curImageIndex before the dialog opens, so later results know their target.
		case R.id.sound:
			if (recordBt.isShown()) {
				recordBt.setVisibility(View.INVISIBLE);
			} else {
				recordBt.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.submit_btn:
			doFindGoodsHttp();
			break;
		case R.id.add_one:
			curImageIndex = IMAGE_INDEX_ONE;
			showSelectPhotoDialog();
			break;
		case R.id.add_two:
			curImageIndex = IMAGE_INDEX_TWO;
			showSelectPhotoDialog();
			break;
		case R.id.add_three:
			curImageIndex = IMAGE_INDEX_THREE;
			showSelectPhotoDialog();
			break;
		default:
			break;
		}
	}

	private void initData() {
		sp = LSharePreference.getInstance(this);
		httpfindGoodsHandler = new HttpFindGoodsHandler(this);
	}

	private void initTitleBar() {
		// Wraps the first child of the content view, so setContentView must run before this.
		if (null == titleBar) {
			titleBar = new TitleBar(this, ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0));
		}
		titleBar.setTitle(getString(R.string.find_good));
		titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
	}

	private void initRecordButton() {
		// Every recording uses the same fixed path at the root of external storage, so a new
		// recording overwrites the previous one.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		path = path + "/mmmm.aac";
		recordBt.setSavePath(path);
		recordBt.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath) {
				Log.i("RECORD!!!", "finished!!!!!!!!!! save to " + audioPath);
				soundBt.setImageResource(R.drawable.sound_input);
				// The recording is uploaded as soon as it finishes, with no confirmation step.
				uploadAudioFile(audioPath);
			}
		});
	}

	/**
	 * The confirm button opens the camera and the cancel button opens the gallery.
	 */
	protected void showSelectPhotoDialog() {
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				getPicFromCapture();
				dialogInterface.dismiss();
			}
		};

		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Log.d("Wine", "FindActivity 调用系统相册");
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_ALBUM_PHOTO);
				// For the gallery path this call is only needed because it creates HEAD_ICON_DIC,
				// which the crop output file lives in.
				initHeadIconFile();
				dialogInterface.dismiss();
			}
		};

		String dialogTitle = "上传图片";

		SelectPhotoDialog dialog = new SelectPhotoDialog(this, dialogTitle,
				confirmListener, cancelListener);
		dialog.show();
	}

	private void getPicFromCapture() {
		// The camera is started only when external storage is mounted. Otherwise a toast is shown
		// and nothing else happens.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			initHeadIconFile();

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes the full picture to headIconFile instead of returning a thumbnail
			// in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(headIconFile));
			Log.d("Wine", "调用系统的拍照功能");
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			CommonUtil.showToast(R.string.check_sd_card, this);
			Log.d("Wine", "没有发现sd卡，请检查sd卡安装是否正确");
		}
	}

	private void initHeadIconFile() {
		// Creates the directory first, then points headIconFile at a new name built from the
		// current time in milliseconds, so each call gets a separate file.
		headIconFile = new File(HEAD_ICON_DIC);
		if (!headIconFile.exists()) {
			headIconFile.mkdirs();
		}
		headIconFile = new File(HEAD_ICON_DIC, "wine_find_image"
				+ System.currentTimeMillis() + ".jpg");
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as a user cancel, are ignored and leave the slot
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				try {
					// Removes the previous crop output, so the file read after cropping can only
					// come from this crop.
					croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
					if (croppedIconFile.exists()) {
						croppedIconFile.delete();
					}
					doCropPhoto(headIconFile);

				} catch (Exception e) {
					CommonUtil.showToast("上传图片失败", this);
				}
				break;
			case REQUEST_ALBUM_PHOTO:
				try {
					croppedIconFile = new File(HEAD_ICON_DIC, CROPPED_ICON_FILE);
					if (croppedIconFile.exists()) {
						croppedIconFile.delete();
					}
					String imagePath = "";
					Uri uri = data.getData();
					if (uri != null) {
						imagePath = DocumentsHelper.getPath(FindActivity.this, uri);
					}
					if (TextUtils.isEmpty(imagePath)) {
						imagePath = data.getDataString();
						if (!TextUtils.isEmpty(imagePath)
								&& imagePath.startsWith("file:///")) {
							imagePath = imagePath.replace("file://", "");
							try {
								imagePath = URLDecoder.decode(imagePath, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}

					// When no path can be resolved, the method returns and no crop is started.
					if (TextUtils.isEmpty(imagePath)) {
						Toast.makeText(FindActivity.this, "剪裁图片失败", Toast.LENGTH_SHORT).show();
						return;
					}

					doCropPhoto(new File(imagePath));
				} catch (Exception e) {
					CommonUtil.showToast("上传图片失败", this);
				}
				break;
			// The cropper has written croppedIconFile, which is now shown in the slot and
			// uploaded.
			case PHOTO_PICKED_WITH_DATA:
				try {
					updateViewDisplay();
				} catch (Exception e) {
					CommonUtil.showToast("上传图片失败", this);
				}
				break;
			default:
				break;
			}
		}
	}

	protected void updateViewDisplay() {
		try {
			// If curImageIndex is not 1 to 3, no view is updated, but the upload below still runs.
			// A missing crop file is caught below and shown as a failure toast.
			FileInputStream fis = new FileInputStream(croppedIconFile);
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(fis);
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (curImageIndex == IMAGE_INDEX_ONE) {
				addOneBt.setImageBitmap(bitmap);
			} else if (curImageIndex == IMAGE_INDEX_TWO) {
				addTwoBt.setImageBitmap(bitmap);
			} else if (curImageIndex == IMAGE_INDEX_THREE) {
				addThreeBt.setImageBitmap(bitmap);
			}
			uploadImageIcon();

		} catch (FileNotFoundException e) {
			CommonUtil.showToast("上传图片失败", this);
		}

	}

	protected void doCropPhoto(File f) {
		try {
			Log.d("Wine", "启动gallery去剪辑这个照片");
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			CommonUtil.showToast("剪辑图片失败", this);
			Log.e("Wine", "Toast:剪辑图片失败", e);
		}
	}

	/**
	 * Asks for a 1:1 crop of PIC_CROP_SIZE pixels written to croppedIconFile rather than returned
	 * as data. Both callers set croppedIconFile before this is built.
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
		intent.putExtra("output", Uri.fromFile(croppedIconFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	protected void uploadImageIcon() {
		showProgressDialog("正在上传图片...");
		Log.d("Wine", "上传图片:" + croppedIconFile.getAbsolutePath());

		// Multipart upload that sends login_key, type 1 and the cropped file. The reply is routed
		// to onResultHandler under REQUEST_TYPE_UPLOAD_IMAGE.
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		params.put("type", "1");
		LReqFile reqFile = new LReqFile(croppedIconFile.getName(), croppedIconFile, LReqFileType.JPEG);
		List<LReqFile> reqFileList = new ArrayList<LReqFile>();
		reqFileList.add(reqFile);

		LReqEntity entity = new LReqEntity(MApplication.get()
				.getAppServiceUrl()
				+ "index.php?act=user_profile&op=update_file", params, reqFileList,
				LReqEncode.UTF8);

		httpfindGoodsHandler.request(entity, HttpFindGoodsHandler.REQUEST_TYPE_UPLOAD_IMAGE);
	}

	protected void uploadAudioFile(String path) {
		showProgressDialog("正在上传语音...");
		Log.d("Wine", "上传语音文件:" + path);

		// Uses the same endpoint and parameters as the image upload. Only the request type
		// differs, and that type is what makes the reply get stored as mAudioUrl.
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", sp.getString("login_key"));
		params.put("type", "1");
		File file = new File(path);
		LReqFile reqFile = new LReqFile(file.getName(), file,
				LReqFileType.JPEG);
		List<LReqFile> reqFileList = new ArrayList<LReqFile>();
		reqFileList.add(reqFile);

		LReqEntity entity = new LReqEntity(MApplication.get()
				.getAppServiceUrl()
				+ "index.php?act=user_profile&op=update_file", params, reqFileList,
				LReqEncode.UTF8);

		httpfindGoodsHandler.request(entity, HttpFindGoodsHandler.REQUEST_TYPE_UPLOAD_AUDIO);
	}

	protected void doFindGoodsHttp() {
		String findInfo = inputEt.getText().toString();
		// With an empty description only a toast is shown and no request is sent.
		if (TextUtils.isEmpty(findInfo)) {
			T.ss("请输入您需要寻找的酒品相关描述");
		} else {
			showProgressDialog("正在发送请求...");
			Map<String, String> params = new HashMap<String, String>();

			params.put("key", sp.getString("login_key"));
			params.put("msg", findInfo);

			String pictureUrls = imageUrls();
			// picture_url and file_url are included only when something has been uploaded. Missing
			// uploads are simply left out of the request.
			if (!TextUtils.isEmpty(pictureUrls)) {
				params.put("picture_url", pictureUrls);
			}
			if (!TextUtils.isEmpty(mAudioUrl)) {
				params.put("file_url", mAudioUrl);
			}
			
			Log.d("Wine", "发送帮我找酒" + params);

			LReqEntity entity = new LReqEntity(MApplication.get()
					.getAppServiceUrl()
					+ "index.php?act=request_products&op=send_request", params);

			httpfindGoodsHandler.request(entity, HttpFindGoodsHandler.REQUEST_TYPE_FIND_GOODS);
		}
	}

	// Comma-separated list of the uploaded image urls
	protected String imageUrls() {
		// A comma is added only when something is already in the builder, so empty slots leave no
		// stray commas. For example, slot 1 empty, slot 2 "a" and slot 3 "b" give "a,b". With all
		// slots empty the result is "", and submit then omits picture_url.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(mImageUrl1)) {
			sb.append(mImageUrl1);
		}
		if (!TextUtils.isEmpty(mImageUrl2)) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(mImageUrl2);
		}
		if (!TextUtils.isEmpty(mImageUrl3)) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(mImageUrl3);
		}
		return sb.toString();
	}

	@Override
	public void onResultHandler(LMessage msg, int requestId) {
		// The progress dialog is dismissed for every reply, and a reply counts as success only
		// when msg is not null and getWhat returns 200.
		dismissProgressDialog();
		switch (requestId) {
		case HttpFindGoodsHandler.REQUEST_TYPE_UPLOAD_IMAGE:
			if (msg != null && msg.getWhat() == 200) {
				UserBean bean = (UserBean) msg.getObj();
				// The slot is read when the reply arrives, not when the upload started. So the url
				// goes to whichever slot curImageIndex names at that moment.
				if (curImageIndex == IMAGE_INDEX_ONE) {
					mImageUrl1 = bean.remote_url;
				} else if (curImageIndex == IMAGE_INDEX_TWO) {
					mImageUrl2 = bean.remote_url;
				} else if (curImageIndex == IMAGE_INDEX_THREE) {
					mImageUrl3 = bean.remote_url;
				}
				T.ss("上传图片成功");
			} else {
				T.ss("上传图片失败");
			}

			break;
		case HttpFindGoodsHandler.REQUEST_TYPE_UPLOAD_AUDIO:
			if (msg != null && msg.getWhat() == 200) {
				UserBean bean = (UserBean) msg.getObj();
				mAudioUrl = bean.remote_url;
				T.ss("上传语音文件成功");
			} else {
				T.ss("上传语音文件失败");
			}

			break;
		case HttpFindGoodsHandler.REQUEST_TYPE_FIND_GOODS:
			if (msg != null && msg.getWhat() == 200) {
				T.ss("发送找货请求成功");
				// The screen closes only after the request has been sent successfully. On failure
				// it stays open so the user can submit again.
				finish();
			} else {
				T.ss("发送找货请求失败");
			}

			break;

		default:
			break;
		}
	}
	
	private void playSound(String path) {
		// Plays the file only if it exists. Any setup or playback error is printed and otherwise
		// ignored.
		File file = new File(path);
		if (file.exists()) {
			MediaPlayer mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				mPlayer.start();
			} catch (java.lang.IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService.onResume and StatService.onPause are called in pairs so that the statistics
		// service records the time spent on this screen.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);

	}
}
