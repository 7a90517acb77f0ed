/*
 * Background service that registers or unregisters this device for push delivery with the mall
 * server. Each start reads reqType and key from the intent and sends one request on a new thread.
 * The result comes back through onResultHandler, which only logs successful responses. Binding
 * sends the login key stored in preferences, while unbinding sends the key passed in the intent.
 */
package com.tellerex.mall.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.leo.base.entity.LMessage;
import com.leo.base.entity.LReqEntity;
import com.leo.base.service.LService;
import com.leo.base.util.LSharePreference;
import com.tellerex.mall.handler.HttpPushHandler;
import com.tellerex.mall.ui.MApplication;

import java.util.HashMap;
import java.util.Map;

public class MyPushService extends LService {
	private HttpPushHandler httpPushHandler;
	private LSharePreference sp;
	public String reqType  ="";//reqType:bind_push_id,绑定id,reqType:un_bind_push_id,解绑id
	private String key;
	public static final String BIND_PUSH_ID = "bind_push_id";
	public static final String UN_BIND_PUSH_ID = "un_bind_push_id";
	
	@Override
	public void onCreate() {
		Log.e("PushService", "Wine PushService start");
		super.onCreate();
		 httpPushHandler = new HttpPushHandler(this);
		 sp=LSharePreference.getInstance(MApplication.get());
	}
	
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The system can restart a service with a null intent; in that case no request is made.
		if(intent!=null){
			reqType = intent.getStringExtra("reqType");
			 key=intent.getStringExtra("key");
			 bindPushId();
		}
		
	}

	@Override
	public void onDestroy() {
		Log.e("PushService", "Wine PushService onDestroy");
		stopSelf();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void bindPushId() {
		// Final copies make the worker thread use the values from this start call, even if a later
		// start overwrites the fields first.
		final String type = reqType;
		final String reqKey = key;
		new Thread(new Runnable() {
			@Override
			public void run() {
		            // Gives this worker thread a Looper, which Android requires before a Handler
		            // can be created on a thread.
		            Looper.prepare();
					Map<String, String> params = new HashMap<String, String>();
					if(BIND_PUSH_ID.equals(type)){
						params.put("key", sp.getString("login_key"));
						params.put("device_id", sp.getString(""));
						httpPushHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()+"index.php?act=login&op=register_device",params), HttpPushHandler.BIND_PUSH_ID);
					}else if(UN_BIND_PUSH_ID.equals(type)){
						params.put("key", reqKey);
						httpPushHandler.request(new LReqEntity(MApplication.get().getAppServiceUrl()+"index.php?act=login&op=logout",params), HttpPushHandler.UN_BIND_PUSH_ID);
					}
			
		}
		}).start();
	}
	
	@Override
	public void onResultHandler(LMessage message, int requestId) {
		super.onResultHandler(message, requestId);
		switch (requestId) {
			case HttpPushHandler.BIND_PUSH_ID:
				// The response is logged only for code 200 with a non-empty body; every other
				// outcome is ignored.
				if (message != null && message.getWhat() == 200 && !TextUtils.isEmpty(message.getStr())) {
					Log.d("MyPushService Bind", message.getStr());
					
				}
				break;
			case HttpPushHandler.UN_BIND_PUSH_ID:
				if (message != null && message.getWhat() == 200 && !TextUtils.isEmpty(message.getStr())) {
					Log.d("MyPushService UnBind", message.getStr());
				
				}
				break;
		}
		
	}
}
