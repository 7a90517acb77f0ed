/*
 * Shows a dialog with one wheel of store type names from the MemberType list, preselected from a
 * given name. It reports the chosen name and its position. init builds and fills the wheel,
 * registering this object as its change listener, and then shows the dialog. onChanged keeps
 * mCurrentStoreType and storeTypeid in step with the wheel. The confirm button passes both to the
 * WheelResultListener, which must be set through setWheelResultListenerr before it is pressed.
 */
package com.tellerex.mall.ui.custom.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tellerex.mall.R;
import com.tellerex.mall.bean.StoreTypeBean;
import com.tellerex.mall.ui.custom.PromptDialog;
import com.tellerex.mall.ui.custom.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新店铺类型选择器
 */
public class StoreTypeWhell implements OnWheelChangedListener {


    private Context context = null;
    private View view = null;
    private WheelView mViewStoreType;
    protected String[] mStoreTypeDatas;
    protected String mCurrentStoreType;
    private List<StoreTypeBean.MemberType> smt = new ArrayList<StoreTypeBean.MemberType>();
    private WheelResultListener listener = null;
    /**
     * Holds the position of the chosen entry as text, and stays empty when the list has no
     * entries.
     */
    private String storeTypeid="";

    public StoreTypeWhell(Context context, List<StoreTypeBean.MemberType> smt) {
        this.context = context;
        this.smt = smt;
    }

    /**
     * Each call inflates a fresh view and shows a new dialog.
     */
    public void init(final String store_type) {
        view = LayoutInflater.from(context).inflate(R.layout.store_type_whell, null);

        setUpViews();
        setUpListener();
        setUpData(store_type);
        new PromptDialog.Builder(context)
                .setTitle("请选择店铺类型")
                .setView(view)
                .setButton1("确定", new PromptDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        // Reports the entry shown on the wheel and its position as the id.
                        listener.onResult(mCurrentStoreType,storeTypeid);
                        dialog.dismiss();
                    }
                }).show();
    }

    private void setUpViews() {
        mViewStoreType = (WheelView) view.findViewById(R.id.store_type);
    }

    private void setUpListener() {
        mViewStoreType.addChangingListener(this);
    }

    private void setUpData(String store_type) {
        initStoreType();
        mCurrentStoreType = store_type;
        mViewStoreType.setViewAdapter(new ArrayWheelAdapter<String>(context, mStoreTypeDatas));
        // Names that are unmatched or only matched by prefix still resolve to an entry: with
        // entries {"A","B"}, "AX" gives index 0 and "Z" also gives 0.
        int index = indexOfArr(mStoreTypeDatas,mCurrentStoreType);
        mViewStoreType.setCurrentItem(index);
        // Guards an empty list, where index 0 has no entry; in that case the passed name and an
        // empty id are kept.
        if (mStoreTypeDatas.length > 0) {
            // Replaces the passed name with the wheel's own entry, so "AX" above is reported as
            // "A".
            mCurrentStoreType = mStoreTypeDatas[index];
            storeTypeid = index+"";
        }
        mViewStoreType.setVisibleItems(7);
    }


    /**
     * Entry i is smt.get(i).type, so a wheel position maps straight back to the same position in
     * the list.
     */
    private void initStoreType() {
        mStoreTypeDatas = new String[smt.size()];
        for (int i = 0; i < smt.size(); i++) {
            mStoreTypeDatas[i] = smt.get(i).type;
        }

    }

    public interface WheelResultListener{
        public void onResult(String result,String resultid);
    }

    public void setWheelResultListenerr(WheelResultListener listener){
        this.listener = listener;
    }

    /**
     * Returns the entry that equals value, or else the first entry that is a prefix of it. With
     * {"A","AB"} and value "AB" the result is 1. A null array or no match gives 0. value must be
     * non-null when arr has entries.
     */
    public int indexOfArr(String[] arr, String value) {
        if (arr != null) {
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals(value)) {
                    return i;
                }
            }
            for (int i = 0; i < arr.length; i++) {
                if (value.startsWith(arr[i],0)) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue indexes the array built by initStoreType, in the same order as smt.
        mCurrentStoreType = mStoreTypeDatas[newValue];
        // The id is the wheel position written as text, not a field taken from StoreTypeBean.MemberType.
        storeTypeid = newValue+"";
    }
}
