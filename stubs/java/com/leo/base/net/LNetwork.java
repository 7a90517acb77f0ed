// Stand-in for the com.leo.base app framework (not served anywhere): HTTP through OkHttp.
package com.leo.base.net;

import com.leo.base.entity.LReqEntity;
import com.leo.base.entity.LReqFile;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends each request as a form POST, or as a multipart POST when it carries files. */
public class LNetwork implements ILNetwork {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public LLoginState doLogin() {
        return LLoginState.NONE;
    }

    @Override
    public String request(LReqEntity entity) throws IOException {
        Request request = new Request.Builder().url(entity.getUrl()).post(body(entity)).build();
        Response response = CLIENT.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    private RequestBody body(LReqEntity entity) {
        Map<String, String> params = entity.getParams();
        if (entity.getFiles() == null || entity.getFiles().isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        for (LReqFile file : entity.getFiles()) {
            multipart.addFormDataPart(file.getName(), file.getFile().getName(),
                    RequestBody.create(MediaType.parse(file.getType().getMediaType()), file.getFile()));
        }
        return multipart.build();
    }
}
