/*
 * Configures the shared HTTP client with a header interceptor, builds each endpoint address from a
 * host, and turns server results into throttled toasts. init must run before requests so the
 * platform and token headers get attached. token is read on every request, so setting it later
 * takes effect from the next call. All check methods share toastTime, so at most one of them gets
 * past the gate in any one-second window.
 */
package com.elsalix.babymo.app.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.lib.util.http.HttpUtil;
import com.elsalix.babymo.app.android.module.base.BaseData;
import com.elsalix.babymo.app.android.module.main.BabyApplication;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.Response;

public class MyHttpUtil {
    public static final String BASE_URL = "https://api.example-app.example";

    /**
     * Time in ms of the last call that passed the one-second gate; its start value of 0 lets the
     * first call through. It is updated even when nothing ends up shown, which still holds back
     * calls for the next second.
     */
    public static long toastTime = 0;
    /**
     * Static, and read by the interceptor on each request; null or empty means no x-token header.
     */
    public static String token;

    /**
     * Reads the babymo.host system property, falling back to BASE_URL. The endpoint constants
     * below call this once at class initialization, so setting the property later does not change
     * them.
     */
    public static String host() {
        return System.getProperty("babymo.host", BASE_URL);
    }

    public static void init(Context context) {
        Interceptor header = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Every request gets platform: android, and x-token is added only when token is
                // non-empty. newBuilder makes a modified copy, since OkHttp requests are
                // immutable.
                if (!TextUtils.isEmpty(token)) {
                    return chain.proceed(chain.request().newBuilder().addHeader("x-token", token).addHeader("platform", "android").build());
                }else {
                    return chain.proceed(chain.request().newBuilder().addHeader("platform", "android").build());
                }
            }
        };
        // Hands the interceptor list to the library's client setup.
        HttpUtil.init(context, null, Arrays.asList(header));
    }



    public static final String IMG_BABY_HEAD_TEST_URL = "http://dingyue.ws.126.net/2021/0706/3d0b717cp00qvszo5007vc000ub00jzm.png";
    public static final String getVerifyCode = host() + "/client/base/getVerifyCode";
    public static final String login = host() + "/client/base/login";
    public static final String wxBind = host() + "/client/user/wxBind";
    public static final String wxLoginByCode = host() + "/client/base/wxLoginByCode";
    public static final String getPostList = host() + "/client/post/getPostList";
    public static final String getUserInfo = host() + "/client/user/getUserInfo";
    public static final String postLike = host() + "/client/post/like";
    public static final String getMaterialList = host() + "/client/food/getMaterialList";
    public static final String changeShopList = host() + "/client/food/changeShopList";
    public static final String delShopListForMaterial = host() + "/client/food/delShopListForMaterial";
    public static final String editShopList = host() + "/client/food/editShopList";
    public static final String getFoodList = host() + "/client/food/getFoodList";
    public static final String getFoodMaterialList = host() + "/client/food/getFoodMaterialList";
    public static final String getFoodPlan = host() + "/client/food/getFoodPlan";
    public static final String getShopList = host() + "/client/food/getShopList";
    public static final String delShopList = host() + "/client/food/delShopList";
    public static final String setShopListNum = host() + "/client/food/setShopListNum";
    public static final String getNiceShop = host() + "/manager/product/getGoodsList";
    public static final String getAllergyList = host() + "/client/baby/getAllergyMaterialList";
    public static final String getStageList = host() + "/client/baby/getStageList";
    public static final String confirmStage = host() + "/client/baby/confirmStage";
    public static final String saveUserSets = host() + "/client/user/saveUserSets";
    public static final String getBabyList = host() + "/client/baby/getBabyList";
    public static final String zip = host() + "/client/user/zip";
    public static final String getMakerNum = host() + "/client/user/getMakerNum";
    public static final String getBabyPostLabel = host() + "/client/post/getBabyPostLabel";
    public static final String checkBabyPlan = host() + "/client/baby/checkBabyPlan";
    public static final String clearFoodPlan = host() + "/client/baby/clearFoodPlan";




    public static final String MOCK_URL = "https://mock.service.example";


    public static void checkResult(BaseData baseData) {
        // Example: a call at 0 ms passes, one at 800 ms is ignored, and one at 1200 ms passes
        // again.
        if (System.currentTimeMillis() - toastTime > 1000) {
            toastTime = System.currentTimeMillis();
            // Only the null result shows a toast here; a non-null result still uses up the
            // one-second window.
            if (baseData == null) {
                BabyApplication.showToastByMain("网络异常");
            } else  if (!TextUtils.isEmpty(baseData.msg)) {
                switch (baseData.code) {
                    case 500:
                    case 401:
                } }
        }
    }

    public static void checkResultMsg(BaseData baseData) {
        if (System.currentTimeMillis() - toastTime > 1000) {
            toastTime = System.currentTimeMillis();
            if (baseData == null) {
                BabyApplication.showToastByMain("网络异常");
            } else  if (!TextUtils.isEmpty(baseData.msg)) {
                // Code 0 counts as success and shows nothing. Any other code with a non-empty msg
                // shows that msg, and a null result shows a fixed network-error toast.
                if (baseData.code != 0) {
                    BabyApplication.showToastByMain(baseData.msg);
                }
            }
        }
    }

    public static void checkResult(int code, String msg) {
        // Same shared gate; this overload shows no toast for any code.
        if (System.currentTimeMillis() - toastTime > 1000) {
            toastTime = System.currentTimeMillis();
            switch (code) {
                case 404:
                    break;
                default:
                    if (!TextUtils.isEmpty(msg)) {

                    }
            }
        }
    }


    public static void checkResultOnlyFail(BaseData baseData) {
        if (System.currentTimeMillis() - toastTime > 1000) {
            toastTime = System.currentTimeMillis();
            if (baseData == null) {
                BabyApplication.showToastByMain("网络异常");
            } else  if (!TextUtils.isEmpty(baseData.msg)) {
                // Same checks as checkResultMsg: code 0 stays quiet, and failures with a message
                // are shown.
                if (baseData.code != 0) {
                    BabyApplication.showToastByMain(baseData.msg);
                }
            }
        }
    }

}
