/*
 * Lists three payment methods: the platform's own wallet balance, WeChat Pay and Alipay.
 */
package com.cylenor.weight.dialog;

public enum PayType {

    /**
     * 余额支付(自己平台钱包)
     */
    wallet,
    /**
     * 微信支付
     */
    wxPay,

    /**
     * 支付宝支付
     */
    alipay,
}
