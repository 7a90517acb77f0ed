/*
 * Pairs an order-cancel reason with its id; neither field has a default, so a missing key leaves
 * it null.
 */
package com.tellerex.mall.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 取消定单原因定义一个实体类
 */
public class CancelReasonBean implements Serializable{
    private static final long serialVersionUID = 4958643222119762807L;

    @Expose
    public String id ;
    @Expose
    public String reason;
}
