package com.tellerex.mall.alipay.pay;

/**
 * 支付宝支付结果：解析 "resultStatus={9000};memo={...};result={...}" 形式的结果串。
 * resultStatus 9000 表示支付成功，8000 表示结果确认中。
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
        result = getValue(rawResult, "result");
    }

    /** The text between "key={" and its closing "}", or "" when the key is not there. */
    private String getValue(String raw, String key) {
        String start = key + "={";
        int from = raw == null ? -1 : raw.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = raw.indexOf("};", from);
        if (to < 0) {
            to = raw.lastIndexOf('}');
        }
        return to < from ? "" : raw.substring(from, to);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
