/*
 * Describes one redeemable award, with its icon, its details and the points left, all as strings
 * defaulting to empty.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AwardBean implements Serializable {
    private static final long serialVersionUID = 5543012954806869260L;
    @Expose //"award_name":"海牛精酿麦汁","award_id":"696"
    public String award_name = "";
    @Expose
    public String award_id = "";
    @Expose
    public String award_icon_url = "";
    @Expose
    public String award_detail = "";
    /**
     * Points arrive as text, so any arithmetic has to parse them first.
     */
    @Expose
    public String retain_point = "" ; //剩余积分
}
