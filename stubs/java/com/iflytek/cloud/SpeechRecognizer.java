// Stand-in for the iFlytek speech SDK (not served; its cloud speech service can't run here):
// the recognizer. It recognises nothing: every startListening ends in onError on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    public int startListening(final RecognizerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(20001, "语音服务不可用"));
            }
        });
        return 0;
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
