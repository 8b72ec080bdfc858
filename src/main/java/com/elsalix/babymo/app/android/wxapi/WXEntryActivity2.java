/*
 * Forwards WeChat callbacks to WXUtil the same way, but from a plain Activity that implements
 * IWXAPIEventHandler itself. No base class sees the request or response first.
 */
package com.elsalix.babymo.app.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elsalix.babymo.app.android.util.WXUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity2 extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent passes this activity as the handler, so the SDK calls onReq or onResp
        // below.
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
        WXUtil.handleIntent(this, intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        WXUtil.onReq(baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WXUtil.onResp(baseResp);
        // Ends the activity once WXUtil has processed the response.
        finish();
    }
}
