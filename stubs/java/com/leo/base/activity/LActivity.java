// Stand-in for the com.leo.base app framework (not served anywhere): the base of every screen.
package com.leo.base.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.leo.base.entity.LMessage;

public abstract class LActivity extends FragmentActivity {

    protected Context mContext;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        onLCreate(savedInstanceState);
    }

    protected abstract void onLCreate(Bundle savedInstanceState);

    /** Receives, on the main thread, what a request started for this screen returned (null when it failed). */
    public void onResultHandler(LMessage msg, int requestId) {
    }

    public void showProgressDialog(String text) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
