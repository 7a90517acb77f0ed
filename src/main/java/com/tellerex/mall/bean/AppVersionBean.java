/*
 * Holds the server's answer to a version check; every value, including the size and the flags, is
 * a string that starts empty.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AppVersionBean implements Serializable {
    //APP版本信息的实体类
    private static final long serialVersionUID = -6607709020716314150L;
    @Expose //最新版本号
    public String new_version = "";
    @Expose //特征描述
    public String feature_description = "";
    /**
     * Compare with the strings "0" and "1"; an absent key leaves "", which matches neither.
     */
    @Expose  //是否有更新  0：没有更新 1：有更新
    public String has_update = "";
    @Expose //文件大小
    public String size = "";
    @Expose //下载地址
    public String download_url = "";
    @Expose //是否强制更新 0不强制 1 强制
    public String force_update = "";
}
