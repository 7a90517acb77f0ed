// Stand-in for the JPush push client (not served; its push service can't run here): starts nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** Broadcast by the push client with the device's registration id. */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
