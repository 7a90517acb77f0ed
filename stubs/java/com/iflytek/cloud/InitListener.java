// Stand-in for the iFlytek speech SDK (not served; its cloud speech service can't run here):
// the listener told when a recognizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
