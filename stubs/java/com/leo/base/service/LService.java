// Stand-in for the com.leo.base app framework (not served anywhere): the base of the app's service.
package com.leo.base.service;

import android.app.Service;

import com.leo.base.entity.LMessage;

public abstract class LService extends Service {

    /** Receives, on the main thread, what a request started for this service returned (null when it failed). */
    public void onResultHandler(LMessage msg, int requestId) {
    }
}
