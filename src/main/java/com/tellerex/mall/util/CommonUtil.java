package com.tellerex.mall.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.tellerex.mall.ui.MApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtil {

    /** Two clicks closer together than this count as one. */
    private static final long DOUBLE_CLICK_MILLIS = 800;
    private static long lastClickTime;

    /** True when this click follows the previous one too quickly to be a new click. */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < DOUBLE_CLICK_MILLIS;
        lastClickTime = now;
        return fast;
    }

    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** A deep copy of src made by serialising it; its items must be Serializable. */
    @SuppressWarnings("unchecked")
    /** A cart row's total: unit price times quantity, rounded half up to cents, trailing zeros stripped. */
    public static String lineTotal(String price, int num) {
        return new BigDecimal(price.trim()).multiply(BigDecimal.valueOf(num)).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    /** The quantity typed in a field; an empty field counts as 0. */
    public static int quantity(TextView field) {
        String text = field.getText().toString();
        return TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
    }

    public static <T> List<T> deepCopy2(List<T> src) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(src);
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        return (List<T>) in.readObject();
    }

    public static int dp2px(int dp) {
        float density = MApplication.get().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** This app's installed package, or null when the system does not know it. */
    public static PackageInfo getPackageInfo() {
        Context context = MApplication.get();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The Wi-Fi MAC address of the device, or "" when it can't be read. */
    public static String getMac() {
        WifiManager wifi = (WifiManager) MApplication.get().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        String mac = wifi == null ? null : wifi.getConnectionInfo().getMacAddress();
        return mac == null ? "" : mac;
    }

    /** The current time in milliseconds. */
    public static long getNow() {
        return System.currentTimeMillis();
    }
}
