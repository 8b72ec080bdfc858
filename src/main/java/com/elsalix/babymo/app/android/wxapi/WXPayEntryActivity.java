/*
 * Receives WeChat payment replies, handled entirely by the imported base class.
 */
package com.elsalix.babymo.app.android.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
