/*
 * Carries one home-page banner: an image link, a page link to open and a title, each an empty
 * string by default.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 首页banner展示活动
 */
public class BannerActiveBean implements Serializable {
    private static final long serialVersionUID = 8932936743042998545L;
    @Expose
    public String image_url = ""; //图片链接
    @Expose
    public String activty_url = "";// h5url
    @Expose
    public String title = ""; //活动标题
}
