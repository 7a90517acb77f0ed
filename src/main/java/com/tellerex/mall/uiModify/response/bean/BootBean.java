/*
 * Holds the boot page's time and page strings; @Expose lets Gson map both fields.
 */
package com.tellerex.mall.uiModify.response.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 功能：启动页
 */
public class BootBean implements Serializable {
    @Expose
    public String boot_time = "";
    @Expose
    public String boot_page = "";
}
