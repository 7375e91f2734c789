/*
 * Serializable order fields the game fills before paying. HyDjActivity sends each one as text,
 * with null sent as an empty string.
 */
package com.xiaomi.hy.dj.purchase;

import java.io.Serializable;

/**
 * 游戏填写的订单信息，随 Intent 交给 HyDjActivity 下单。
 */
public class Purchase implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Left empty, this makes HyDjActivity send the logged-in uid, session and openId from
     * VerifyConfig instead.
     */
    private String uid;
    private String cpOrderId;
    /**
     * 金额，单位：分
     */
    private int amount;
    private String productName;
    /**
     * 支付宝指定支付方式："ALIPAY" 或 "ALICONTRACT"，空表示不指定
     */
    private String assignPayment;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Stored as given; HyDjActivity sends it with String.valueOf, so 600 goes as "600".
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAssignPayment() {
        return assignPayment;
    }

    /**
     * Passed through unchanged as the "assignPayment" form field.
     */
    public void setAssignPayment(String assignPayment) {
        this.assignPayment = assignPayment;
    }
}
