// Stand-in for the com.leo.base app framework (not served anywhere): the base of every fragment.
package com.leo.base.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.leo.base.activity.LActivity;
import com.leo.base.entity.LMessage;

public abstract class LFragment extends Fragment {

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    /** Receives, on the main thread, what a request started for this fragment returned (null when it failed). */
    public void onResultHandler(LMessage msg, int requestId) {
    }

    public void showProgressDialog(String text) {
        if (mActivity instanceof LActivity) {
            ((LActivity) mActivity).showProgressDialog(text);
        }
    }

    public void dismissProgressDialog() {
        if (mActivity instanceof LActivity) {
            ((LActivity) mActivity).dismissProgressDialog();
        }
    }
}
