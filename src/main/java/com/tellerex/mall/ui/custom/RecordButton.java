/*
 * Records while a finger is held on the button. ACTION_DOWN starts a MediaRecorder writing AAC to
 * savePath, and ACTION_UP or ACTION_CANCEL stops and releases it. The absolute path goes to the
 * listener only when stop succeeded and the file is non-empty. The recorder field also marks
 * whether recording is under way, so a second down during a recording and an up with nothing
 * recording are both ignored. The label switches between the hold text and the release text.
 */
package com.tellerex.mall.ui.custom;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * 按住录音的按钮：按下开始录音（AAC，存到 setSavePath 给的文件），松开结束，
 * 录到文件后通过 OnFinishedRecordListener 交出文件路径。
 */
public class RecordButton extends Button {

    private String savePath;
    private OnFinishedRecordListener listener;
    private MediaRecorder recorder;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setSavePath(String filePath) {
        savePath = filePath;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishRecord();
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view, so the
        // up or cancel that ends a recording arrives here.
        return true;
    }

    private void startRecord() {
        // With no save path set, a press records nothing and no listener call follows.
        if (recorder != null || savePath == null) {
            return;
        }
        new File(savePath).delete();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
            setText("松开 结束");
        } catch (Exception e) {
            // No microphone or no storage: nothing is recorded.
            recorder.release();
            recorder = null;
        }
    }

    private void finishRecord() {
        if (recorder == null) {
            return;
        }
        // Stays true only if stop() returns normally; the file length is checked as well below.
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A press too short to record anything.
            recorded = false;
        }
        recorder.release();
        recorder = null;
        setText("按住 说话");
        File file = new File(savePath);
        // The listener runs only after the recorder is released and the label reset, so it can
        // read the finished file at once.
        if (recorded && file.length() > 0 && listener != null) {
            listener.onFinishedRecord(file.getAbsolutePath());
        }
    }

    public interface OnFinishedRecordListener {
        void onFinishedRecord(String audioPath);
    }
}
