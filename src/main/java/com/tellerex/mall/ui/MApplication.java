/*
 * Application entry point that sets up process-wide services once at startup: the push and speech
 * SDKs, the base framework's database, debug mode, the app name, the server URL, the image cache,
 * the device id and a crash handler. It then registers two receivers. One handles the system
 * minute tick through MyReceiver. The other listens for an in-app broadcast and starts
 * MyPushService to bind the device. get() exposes the instance to other classes.
 */
package com.tellerex.mall.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.SpeechUtility;
import com.leo.base.application.LApplication;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.R;
import com.tellerex.mall.bean.ManSongBean;
import com.tellerex.mall.common.MyReceiver;
import com.tellerex.mall.handler.CrashHandler;
import com.tellerex.mall.service.MyPushService;
import com.tellerex.mall.ui.custom.timewhell.WindowUtil;

import java.util.ArrayList;
import java.util.List;

public class MApplication extends LApplication {
	private static MApplication instance;
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "WINE_MALL_DB_NAME";
	private static String[] DB_CREATE_TABLES;
	private static String[] DB_DROP_TABLES;
	
	private static final int CACHE_COUNT = 30;

	/**
	 * Filled in onCreate from TelephonyManager; it is null on devices where no device id is
	 * available.
	 */
	public static String deviceId;
	private TelephonyManager telephonyManager;
	private BroadcastReceiver deviceReceiver;
	//广播key
	public static String BROADCAST_MAIN_DEVICE_ID = "com.tellerex.mall.BROADCAST_MAIN_DEVICE_ID";
	
	//推送服务bean
	public static List<ManSongBean> msr=new ArrayList<ManSongBean>();
	
	
	private LSharePreference sp;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//极光推送
		JPushInterface.setDebugMode(false);     //设置开启日志,发布时请关闭日志
        JPushInterface.init(this);   //初始化 JPush
		Resources res = getResources();
			
		// 初始化科大讯飞引擎
        SpeechUtility.createUtility(MApplication.this,"appid="+getString(R.string.app_id));
		
		sp = LSharePreference.getInstance(this);

		// *******DB*******
		setLApplication(this);
		setDBInfo(DB_NAME, DB_VERSION, getDBCreateTables(), getDBDropTables());
		// *******开启调试模式*******
		setOpenDebugMode(true);

		// *******应用程序名称*******
		setAppName(res.getString(R.string.app_name));

		// *******应用程序服务器地址*******
		String server_url = LSharePreference.getInstance(this).getString(
				"server_url", "");
		// A server_url saved in preferences overrides the built-in address; a missing or empty
		// value falls back to the app_service_url string resource.
		if (TextUtils.isEmpty(server_url)) {
			setAppServiceUrl(res.getString(R.string.app_service_url));
		} else {
			setAppServiceUrl(server_url);
		}
		// *******应用图片缓存数量*******
		setCacheCount(CACHE_COUNT);
		
		//CrashHandler设置
		// 设备id
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		
		//开启分钟通知
		initTimeBrodercast();
		//设备id推送
		deviceIdBroadcast();
	}

	//通知（1分钟发送一次）
	private void initTimeBrodercast(){
		//注册接收器
		IntentFilter intentFilter = new IntentFilter("android.intent.action.TIME_TICK");
		MyReceiver receiver = new MyReceiver();
		// TIME_TICK is sent once a minute and reaches only receivers registered in code, so it has
		// to be registered here rather than in the manifest.
		registerReceiver(receiver, intentFilter);
	}
	
	//设置设备id广播
	protected void deviceIdBroadcast() {
		deviceReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				if(action.equals(BROADCAST_MAIN_DEVICE_ID)){
					//取出登录key和device_id
					String key = sp.getString("login_key");
					String device_id = sp.getString("");//设备id
					if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(device_id)){//设备id，和登录key都不为空的情况下，才起服务
						Intent device_intent = new Intent(MApplication.this, MyPushService.class);
						device_intent.putExtra("reqType", MyPushService.BIND_PUSH_ID);
						// Each matching broadcast sends a new start command. No key extra is set
						// because binding reads the login key from preferences itself.
						startService(device_intent);
					}
				}

			}
			
		};
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_MAIN_DEVICE_ID);
        registerReceiver(deviceReceiver, intentFilter);
		
	}
	
	/**
	 * Casts the base class's instance once and caches it; synchronized so concurrent first calls
	 * do not race on the field.
	 */
	public static synchronized MApplication get() {
		if (instance == null)
			instance = (MApplication) getInstance();
		return instance;
	}

	/**
	 * Loads the resource array on first use and keeps it in a static field, so later calls reuse
	 * the same array.
	 */
	private String[] getDBCreateTables() {
		if (DB_CREATE_TABLES == null) {
			DB_CREATE_TABLES = getResources().getStringArray(
					R.array.create_tables);
		}
		return DB_CREATE_TABLES;
	}

	private String[] getDBDropTables() {
		if (DB_DROP_TABLES == null) {
			DB_DROP_TABLES = getResources().getStringArray(R.array.drop_tables);
		}
		return DB_DROP_TABLES;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes scaling and rotation after a change such as a screen rotation, so WindowUtil
		// values match the new screen.
		WindowUtil.computeScaleRatio();
		WindowUtil.computeWindowRotation();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Returns the shared list itself, not a copy. Because the field is static, setMsr replaces the
	 * list for every reader.
	 */
	public static List<ManSongBean> getMsr() {
		return msr;
	}
	public void setMsr(List<ManSongBean> random) {
		msr = random;
	}
	
	
}
