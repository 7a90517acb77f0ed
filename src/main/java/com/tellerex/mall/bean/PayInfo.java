/*
 * Holds the four string fields that Alipay.pay reads to build its order string: paySn becomes
 * out_trade_no, name the subject, desc the body and price total_fee. Setters store each value as
 * given, with no checks.
 */
package com.tellerex.mall.bean;

/**
 * 支付信息：订单金额、商品名称、商品描述和支付单号，交给 Alipay 下单。
 */
public class PayInfo {

    private String price;
    private String name;
    private String desc;
    private String paySn;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPaySn() {
        return paySn;
    }

    public void setPaySn(String paySn) {
        this.paySn = paySn;
    }
}
