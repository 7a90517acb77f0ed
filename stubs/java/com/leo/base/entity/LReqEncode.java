// Stand-in for the com.leo.base app framework (not served anywhere): the charset of a request's text.
package com.leo.base.entity;

public enum LReqEncode {
    UTF8("UTF-8");

    private final String charset;

    LReqEncode(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }
}
