/*
 * Records whether WeChat is installed, checked once in the constructor; if creating the API or the
 * check throws, installWx keeps its default of true.
 */
package com.elsalix.babymo.app.android.uniapp;

import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.util.WXUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class UniAppData {

    public boolean installWx = true;

    public UniAppData(){
        try {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(BabyApplication.context, WXUtil.APP_ID, true);
            installWx = wxapi.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
