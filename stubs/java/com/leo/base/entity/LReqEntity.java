// Stand-in for the com.leo.base app framework (not served anywhere): one request, its form fields and files.
package com.leo.base.entity;

import java.util.List;
import java.util.Map;

public class LReqEntity {

    private final String url;
    private final Map<String, String> params;
    private final List<LReqFile> files;
    private final LReqEncode encode;

    public LReqEntity(String url) {
        this(url, null);
    }

    public LReqEntity(String url, Map<String, String> params) {
        this(url, params, null, LReqEncode.UTF8);
    }

    public LReqEntity(String url, Map<String, String> params, List<LReqFile> files, LReqEncode encode) {
        this.url = url;
        this.params = params;
        this.files = files;
        this.encode = encode;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<LReqFile> getFiles() {
        return files;
    }

    public LReqEncode getEncode() {
        return encode;
    }
}
