/*
 * Activity that WeChat opens to deliver callbacks. It lets the imported base callback activity
 * handle each intent, request and response first, then forwards them to WXUtil.
 */
package com.elsalix.babymo.app.android.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.elsalix.babymo.app.android.util.WXUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXUtil.handleIntent(this, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WXUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers the case where the activity is reused and the callback arrives as a new intent
        // instead of through onCreate.
        WXUtil.handleIntent(this, intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        WXUtil.onReq(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        WXUtil.onResp(baseResp);
        // Closes after every response, once both handlers have run.
        finish();
    }
}
