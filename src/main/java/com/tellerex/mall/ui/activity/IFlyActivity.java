/*
 * Runs one voice search. onLCreate builds the screen and starts the recognizer, and the listener
 * updates the status text as speech begins and ends. Partial results are parsed and appended until
 * the last one arrives. The joined text, with punctuation removed, then becomes the goods-list
 * keyword and this screen closes. An error or an empty keyword leaves the screen open for another
 * tap.
 */
package com.tellerex.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.leo.base.activity.LActivity;
import com.tellerex.mall.R;
import com.tellerex.mall.uiModify.activity.ModifyGoodsListActivity;
import com.tellerex.mall.util.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音搜索: 讯飞识别说出的商品名, 识别完后像搜索页一样打开该关键字的商品列表并关闭本页。
 * Listening starts on open and again on each tap of the microphone. The "expand_type" extra
 * (hot words) that the callers pass is not needed here.
 */
public class IFlyActivity extends LActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView stateTxt;
    private ImageView voiceBtn;
    private SpeechRecognizer recognizer;
    /**
     * Builds up the text of the current listening session across onResult calls. It is cleared at
     * each start, so a retry carries no old words.
     */
    private StringBuilder result = new StringBuilder();

    @Override
    protected void onLCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ifly);
        titleBar = new TitleBar(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        titleBar.setTitle("语音搜索");
        titleBar.initLeftBtn(null, R.drawable.back_arrow, null);
        stateTxt = (TextView) findViewById(R.id.ifly_state);
        voiceBtn = (ImageView) findViewById(R.id.ifly_voice_btn);
        voiceBtn.setOnClickListener(this);
        // Created before startListening, which uses it at once.
        recognizer = SpeechRecognizer.createRecognizer(this, null);
        startListening();
    }

    @Override
    public void onClick(View v) {
        startListening();
    }

    private void startListening() {
        result.setLength(0);
        stateTxt.setText("请说出要找的商品");
        recognizer.startListening(recognizerListener);
    }

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
            stateTxt.setText("正在聆听...");
        }

        @Override
        public void onEndOfSpeech() {
            stateTxt.setText("正在识别...");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each partial result is parsed and appended; the joined text is searched only when
            // isLast is true.
            result.append(parseResult(results.getResultString()));
            if (isLast) {
                search(result.toString());
            }
        }

        @Override
        public void onError(SpeechError error) {
            stateTxt.setText(error.getPlainDescription(true) + "，点击话筒重试");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /** 听写结果 {"ws":[{"cw":[{"w":"词"}]},...]}: 每段取第一个候选词 */
    private String parseResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // Only the first candidate in cw is kept for each segment in ws; segments whose
                // first words are 买 and 鞋 give 买鞋.
                text.append(words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
        }
        return text.toString();
    }

    /** 去掉识别结果里的标点, 作为关键字打开商品列表 */
    private void search(String text) {
        // \p{P} removes every Unicode punctuation character, so 手机。 becomes 手机, and a result made
        // only of punctuation leaves an empty keyword.
        String keyword = text.replaceAll("\\p{P}", "").trim();
        if (TextUtils.isEmpty(keyword)) {
            stateTxt.setText("没有听清，点击话筒再说一次");
            return;
        }
        Intent intent = new Intent(this, ModifyGoodsListActivity.class);
        intent.putExtra("keyword", keyword);
        startActivity(intent);
        // finish removes the voice screen, so going back from the goods list skips it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // cancel stops any session still in progress before destroy releases the recognizer.
        recognizer.cancel();
        recognizer.destroy();
        super.onDestroy();
    }
}
