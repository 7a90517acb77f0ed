/*
 * Summarises one store's chat thread for a list: store details, the last message and its time, and
 * the unread count; all fields default to null.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 首页店铺消息列表
 */
public class ChatStoreBean implements Serializable{
    private static final long serialVersionUID = -4545688534692573906L;
    @Expose
    public String store_id ;
    @Expose
    public String store_name;
    @Expose
    public String store_label;
    @Expose
    public String add_time;
    @Expose
    public String message;
    @Expose
    public String is_image; //1 不是图片 0 是图片连接
    @Expose
    public String count; //未读条数

}
