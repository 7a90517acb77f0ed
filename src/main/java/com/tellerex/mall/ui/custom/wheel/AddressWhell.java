/*
 * Builds a three-level province, city and area picker in a dialog from a JSON array read once from
 * a raw resource. The three indexes are the shared state: cities() and areas() walk the array with
 * them, and onChanged updates them from the wheels, resetting the lower levels to their first
 * entry and rebuilding the lower wheels. init must run before setEnabledFalse, since init creates
 * the wheels. The confirm button reads the names at the three indexes.
 */
package com.tellerex.mall.ui.custom.wheel;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.tellerex.mall.R;
import com.tellerex.mall.ui.custom.PromptDialog;
import com.tellerex.mall.ui.custom.wheel.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Scanner;

/**
 * 省市区选择器
 * Three wheels over the regions in res/raw/region.json (province, its cities, the city's areas);
 * the confirm button reports the three names.
 */
public class AddressWhell implements OnWheelChangedListener {

    private Context context;
    private JSONArray regions;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView areaWheel;
    private int provinceIndex;
    private int cityIndex;
    private int areaIndex;
    private WheelResultListener listener = null;

    public AddressWhell(Context context) {
        this.context = context;
        regions = readRegions(context);
    }

    /**
     * Opens the picker on the given names; a name matches an entry that starts with it or that it
     * starts with ("广东" finds "广东省"), and no match means the first entry.
     * setWheelResultListenerr must be called before the confirm button is pressed.
     */
    public void init(String province, String city, String district) {
        View view = LayoutInflater.from(context).inflate(R.layout.address_whell, null);
        provinceWheel = (WheelView) view.findViewById(R.id.province_wheel);
        cityWheel = (WheelView) view.findViewById(R.id.city_wheel);
        areaWheel = (WheelView) view.findViewById(R.id.area_wheel);
        // The order matters: cities() depends on provinceIndex and areas() on cityIndex, so each
        // name is matched among the children of the entries already matched.
        provinceIndex = indexOf(names(regions), province);
        cityIndex = indexOf(names(cities()), city);
        areaIndex = indexOf(names(areas()), district);
        // setViewAdapter moves a wheel to its first item, so setCurrentItem comes after it;
        // setCurrentItem reports no change and the listeners are added only afterwards, so the
        // indexes found above are kept.
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, names(regions)));
        provinceWheel.setCurrentItem(provinceIndex);
        showCities();
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        areaWheel.addChangingListener(this);
        new PromptDialog.Builder(context)
                .setTitle("请选择地区")
                .setView(view)
                .setButton1("确定", new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        listener.onResult(names(regions)[provinceIndex], names(cities())[cityIndex],
                                names(areas())[areaIndex]);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Keeps the province and city as init set them; only the area can still be picked. Used when
     * a registered shop changes its delivery address.
     */
    public void setEnabledFalse() {
        // Disabled wheels ignore touches, so only the area wheel can still change the indexes.
        provinceWheel.setEnabled(false);
        provinceWheel.setAlpha(0.5f);
        cityWheel.setEnabled(false);
        cityWheel.setAlpha(0.5f);
    }

    public interface WheelResultListener {
        public void onResult(String province, String city, String district);
    }

    public void setWheelResultListenerr(WheelResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            provinceIndex = newValue;
            // A new province starts its cities and areas at their first entries, since the old
            // indexes may not exist in the new lists.
            cityIndex = 0;
            areaIndex = 0;
            showCities();
        } else if (wheel == cityWheel) {
            cityIndex = newValue;
            areaIndex = 0;
            showAreas();
        } else {
            // Any other wheel is the area wheel, the only one left that has this listener.
            areaIndex = newValue;
        }
    }

    private void showCities() {
        // showCities also rebuilds the area wheel, because the areas depend on the city.
        cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, names(cities())));
        cityWheel.setCurrentItem(cityIndex);
        showAreas();
    }

    private void showAreas() {
        areaWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, names(areas())));
        areaWheel.setCurrentItem(areaIndex);
    }

    private JSONArray cities() {
        return regions.optJSONObject(provinceIndex).optJSONArray("city");
    }

    private JSONArray areas() {
        return cities().optJSONObject(cityIndex).optJSONArray("area");
    }

    private static String[] names(JSONArray list) {
        // A missing "name" value becomes an empty string through optString.
        String[] names = new String[list.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.optJSONObject(i).optString("name");
        }
        return names;
    }

    private static int indexOf(String[] names, String name) {
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < names.length; i++) {
                // Prefix match in either direction: with names {"北京市", "广东省"}, both "广东" and
                // "广东省深圳" give 1; a null or empty name gives 0.
                if (names[i].startsWith(name) || name.startsWith(names[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    private static JSONArray readRegions(Context context) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.region), "UTF-8");
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one token.
            return new JSONArray(scanner.useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException("res/raw/region.json is not a JSON array", e);
        } finally {
            scanner.close();
        }
    }
}
