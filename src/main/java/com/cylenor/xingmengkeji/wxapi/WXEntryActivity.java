/*
 * Adds no members, so all behavior comes from the inherited callback base class.
 */
package com.cylenor.xingmengkeji.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
