/*
 * Adds no members, so all behavior comes from the inherited payment callback base class.
 */
package com.cylenor.xingmengkeji.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
