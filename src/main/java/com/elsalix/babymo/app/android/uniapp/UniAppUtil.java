/*
 * Hosts one embedded uni-app mini-program under a fixed appid. initBase registers the SDK event
 * and close callbacks and installs the bundled package when the stored version differs. gotoPath
 * opens a page and caches the returned handle, and the finish, hide, resume and sendEvent helpers
 * act on every cached handle. Events from the mini-program are moved onto the UI thread,
 * dispatched by event name and pushed into the static LiveData fields that other screens observe.
 * updateWgt downloads a package and releases it, running initBase again when the release fails.
 * Events are only routed once initBase has registered its callback.
 */
package com.elsalix.babymo.app.android.uniapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSONObject;
import com.lib.data.AppDataDao;
import com.lib.data.LogData;
import com.lib.data.LogManager;
import com.lib.util.EnvUtil;
import com.lib.util.FileUtil;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.main.VideoExoActivity;
import com.elsalix.babymo.app.android.uniapp.data.UniChangeStageData;
import com.elsalix.babymo.app.android.uniapp.data.UniPostLikeData;
import com.elsalix.babymo.app.android.uniapp.data.UniSettingData;
import com.elsalix.babymo.app.android.uniapp.data.UniUpdatePlanData;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.elsalix.babymo.app.android.util.WXUtil;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UniAppUtil {

    /**
     * Last page path opened by gotoPath, query included; here it is only used to tag the
     * test-environment log entries.
     */
    public static String currentPage;
    /**
     * Version of the bundled package; initBase compares it with the stored UNI_VERSION value and
     * writes it there once a release reports success.
     */
    static int VERSION = 171;
    /**
     * Handles returned by openUniMP, keyed by appid, so a later open with the same appid replaces
     * the earlier handle; the static helpers below iterate over these values.
     */
    static HashMap<String, IUniMP> mUniMPCaches = new HashMap<>();
    static String wgtName = "__UNI__E285DB3__.wgt";
    static String wgtUrl = "https://wgt-host.example/p/app/d/uniapp-wgt/git/raw/master/__UNI__E285DB3.wgt?download=true";
    static String path = "file:///android_asset/apps/__UNI__E285DB3.wgt";

    /**
     * LiveData channels filled by the event callback in initBase; that callback calls setValue on
     * the UI thread, as LiveData.setValue requires.
     */
    public static MutableLiveData<String> eventLiveData = new MutableLiveData<>();
    public static MutableLiveData<JSONObject> postLiveData = new MutableLiveData<>();
    public static MutableLiveData<String> postDelLiveData = new MutableLiveData<>();
    public static MutableLiveData<JSONObject> postEditLiveData = new MutableLiveData<>();
    public static MutableLiveData<JSONObject> searchFood = new MutableLiveData<>();
    public static MutableLiveData<Integer> createBaby = new MutableLiveData<>();
    public static MutableLiveData<Integer> delBaby = new MutableLiveData<>();
    public static MutableLiveData<UniChangeStageData> changeBabyStage = new MutableLiveData<>();
    public static MutableLiveData<UniUpdatePlanData> updatePlan = new MutableLiveData<>();
    public static MutableLiveData<String> shopLiveData = new MutableLiveData<>();
    public static MutableLiveData<String> allergyLiveData = new MutableLiveData<>();
    public static MutableLiveData<UniPostLikeData> postLikeLiveData = new MutableLiveData<>();
    public static MutableLiveData<UniSettingData> settingLiveData = new MutableLiveData<>();

    /**
     * Appends each entry as key=value, using ? for the first parameter and & after it, in the
     * map's iteration order, with values inserted as given. Example: MY_INFO with {id=3} gives
     * /package/user/myInfo/index?id=3, while privacyPolicy with {a=1} gives
     * /pages/base/treatyDetails/index?key=privacyPolicy&a=1 because its path already has a query.
     */
    public static String getPath(PATH page, Map<String, String> values){
        String path = page.path;
        if (values != null){
            for (String key : values.keySet()){
                path += (path.contains("?") ? "&" : "?") + key + "=" + values.get(key);
            }
        }
        return path;
    }

    /**
     * Page routes inside the mini-program; the last three already carry a key query, so any added
     * parameters are joined with &.
     */
    public enum PATH {
        TEST("/pages/test/index/index"),
        MY_COLLECT("/package/user/collect/index"),
        MY_INFO("/package/user/myInfo/index"),
        MY_VIP("/package/user/vipList/index"),
        MY_NOTICE("/package/user/noticeList/index"),
        MY_SETTING("/package/user/settings/index"),
        MY_NOTICE_DETAIL("/package/user/noticeDetail/index"),
        MY_SUBSCRIPTION("/package/user/myVipList/index"),
        MY_POST("/package/post/postMsg/index"),
        CREATE_POST("/package/post/create/index"),
        MY_INVITE("/package/group/invite/index"),
        GROUP_GROUP("/package/group/groupManage/index"),
        DETAIL_POST("/package/post/detail/index"),
        DETAIL_PHOTO_POST("/package/post/detailPhoto/index"),
        BABY_FILE("/package/baby/babysInfo/index"),
        BABY_ALLERGY_RECORD("/package/baby/babysAllergyRecord/index"),
        BABY_QUESTION("/package/baby/question/index"),
        ADD_BABY("/package/baby/createBabyInfo/index"),
        FOOD_DETAIL("/package/food/detail/index"),
        FOOD_PLAN("/package/food/plan/index"),
        FOOD_WEEK_PLAN("/package/food/weekPlan/index"),
        FOOD_SEARCH("/package/food/search/index"),
        CART("/package/product/cart/index"),
        ADDR_MANAGER("/package/product/addrList/index"),
        MY_ORDER("/package/product/orderList/index"),
        PRODUCT_COUPON("/package/product/couponList/index"),
        SHOP_INDEX("/package/product/index/index"),
        PRODUCT_DETAIL("/package/product/detail/index"),
        PRODUCT_FILTER("/package/product/filter/index"),
        PRODUCT_SEARCH("/package/product/search/index"),
        privacyPolicy("/pages/base/treatyDetails/index?key=privacyPolicy"),
        userAgreement("/pages/base/treatyDetails/index?key=userAgreement"),
        Childprivacy("/pages/base/treatyDetails/index?key=Childprivacy");

        public String path;

        PATH(String s) {
            this.path = s;
        }
    }

    /**
     * Opens the mini-program at the given page. Entries from values go into extraData after the
     * token, so a values entry named token overrides it, and queryValues are appended to the path
     * the same way getPath does. Exceptions are printed and swallowed; if openUniMP throws,
     * currentPage already holds the new path while the cache is unchanged.
     */
    public static void gotoPath(PATH page, Context context, Map<String, Object> values, Map<String, String> queryValues){
        try {
            // getDataDir exists only from API 24, hence the version check; the two temp
            // directories are created with mkdir, parent first, and a failure here is only printed
            // and does not stop the open below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File filedir = new File(BabyApplication.context.getDataDir().getAbsolutePath() + "/uniapp_temp");
                if (!filedir.exists())
                    filedir.mkdir();
                File filedir2 = new File(BabyApplication.context.getDataDir().getAbsolutePath() + "/uniapp_temp/compressed");
                if (!filedir2.exists())
                    filedir2.mkdir();
                System.out.println("xxyy file " + filedir.exists() + " " + filedir2.exists());
            }
        }
        catch (Exception e){
            e.printStackTrace();
            System.out.println("xxyy file " + e.getMessage());
        }
        try {
            UniMPOpenConfiguration uniMPOpenConfiguration = new UniMPOpenConfiguration();
            uniMPOpenConfiguration.extraData.put("token", MyHttpUtil.token);
            if (values != null){
                for (String key : values.keySet()){
                    uniMPOpenConfiguration.extraData.put(key, values.get(key));
                }
            }
            String path = page.path;
            if (queryValues != null){
                for (String key : queryValues.keySet()){
                    path += (path.contains("?") ? "&" : "?") + key + "=" + queryValues.get(key);
                }
            }
            System.out.println("xxyy uni goto " + path);
            currentPage = path;
            uniMPOpenConfiguration.redirectPath = path;
            IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(context, "__UNI__E285DB3",  uniMPOpenConfiguration);
            // Caching the handle is what lets finishUni, hideUni, resumeUni and sendEvent reach
            // this instance.
            mUniMPCaches.put(uniMP.getAppid(), uniMP);
            if (EnvUtil.env == EnvUtil.ENV.TEST){
                // the token is left out of the stored log
                LogData data = new LogData(LogManager.TYPE.APP.type, "gotoPath " + currentPage + " " + values);
                LogManager.insert(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each of these four helpers acts on every handle cached by gotoPath.
     */
    public static void finishUni(){
        for (IUniMP iUniMP : mUniMPCaches.values()){
            iUniMP.closeUniMP();
        }
    }

    public static void hideUni(){
        for (IUniMP iUniMP : mUniMPCaches.values()){
            iUniMP.hideUniMP();
        }
    }

    public static void resumeUni(){
        for (IUniMP iUniMP : mUniMPCaches.values()){
            iUniMP.showUniMP();
        }
    }

    public static void sendEvent(String eventName, Object data){
        for (IUniMP iUniMP : mUniMPCaches.values()){
            iUniMP.sendUniMPEvent(eventName, data);
        }
    }

    /**
     * Registers the SDK event and close callbacks, then installs the bundled package if its
     * version changed. The activity is captured by the event callback to launch the video screen
     * and is used for the asset copy and the cache directory.
     */
    public static void initBase(Activity activity){
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack(new IOnUniMPEventCallBack() {
            @Override
            public void onUniMPEventReceive(String appid, String event, Object o, DCUniMPJSCallback dcUniMPJSCallback) {
                System.out.println("xxyy uni event " + appid + " " + event + " " + o + " " + o.getClass());
                // The SDK callback is handed to the main activity's UI thread, since the LiveData
                // setValue calls below must run on the main thread; payloads are then split by
                // type, JSONObject or String, and any other type is ignored.
                MainActivity.getInstance(mainActivity -> mainActivity.runOnUiThread(() -> {
                    if (o instanceof JSONObject) {
                        try {
                            JSONObject value = (JSONObject) o;
                            if (EnvUtil.env == EnvUtil.ENV.TEST) {
                                LogData data = new LogData(LogManager.TYPE.APP.type, "uniEvent " + currentPage + " " + value.toString());
                                LogManager.insert(data);
                            }
                            // The event name is published before the login check, so observers of
                            // eventLiveData see JSON events even when no user is logged in; every
                            // branch after the check is skipped when logged out.
                            UniAppUtil.eventLiveData.setValue(event);
                            if (!LoginModel.isLogin()) return;
                            if (!TextUtils.isEmpty(event)) {
                                if (event.equals("login")) {
                                    String token = value != null ? value.getString("token") : null;
                                } else if (event.equals("userLogout") || event.equals("delUser")) {
                                    LoginModel.logout(BabyApplication.context);
                                } else if (event.equals("updateUser")) {

                                } else if (event.equals("delBaby")) {
                                    // Baby creation and deletion publish the id from the payload
                                    // and then refresh the user info.
                                    UniAppUtil.delBaby.setValue(value.getInteger("id"));
                                    LoginModel.getUserInfo(false, null);

                                } else if (event.equals("createBaby")) {
                                    UniAppUtil.createBaby.setValue(value.getInteger("id"));
                                    LoginModel.getUserInfo(false, null);

                                } else if (event.equals("createPost") || event.equals("editPost")) {
                                    postLiveData.setValue(value);

                                } else if (event.equals("changeBabyStage")) {
                                    // The payload is mapped by field name onto UniChangeStageData;
                                    // only a successful change whose type is question also
                                    // refreshes the user info.
                                    UniChangeStageData uniChangeStageData = value.toJavaObject(UniChangeStageData.class);
                                    UniAppUtil.changeBabyStage.setValue(uniChangeStageData);
                                    if (uniChangeStageData != null && uniChangeStageData.success){
                                        if (uniChangeStageData.type.equals("question"))
                                            LoginModel.getUserInfo(false, null);
                                    }
                                } else if (event.equals("updatePlan")) {
                                    UniUpdatePlanData updatePlanData = value.toJavaObject(UniUpdatePlanData.class);
                                    UniAppUtil.updatePlan.setValue(updatePlanData);
                                } else if (event.equals("foodSearch")) {
                                    searchFood.setValue(value);
                                    // After the search result is published, every cached
                                    // mini-program is closed.
                                    UniAppUtil.finishUni();
                                } else if (event.equals("playVideo")) {
                                    // The mini-program is hidden rather than closed, so resumeUni
                                    // can show it again; the video screen receives a one-element
                                    // list under the extra key url.
                                    UniAppUtil.hideUni();
                                    String videoUrl = value.getString("videoUrl");
                                    Intent intent = new Intent(activity, VideoExoActivity.class);
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(videoUrl);
                                    intent.putStringArrayListExtra("url", list);
                                    activity.startActivity(intent);
                                } else if (event.equals("postLike") || event.equals("addComment")) {
                                    UniPostLikeData uniPostLikeData = value.toJavaObject(UniPostLikeData.class);
                                    postLikeLiveData.setValue(uniPostLikeData);
                                } else if (event.equals("saveUserSets")) {
                                    UniSettingData uniSettingData = value.toJavaObject(UniSettingData.class);
                                    settingLiveData.setValue(uniSettingData);
                                } else if (event.equals("vipSuccess")){
                                    LoginModel.getUserInfo(false, null);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (o instanceof String) {
                        try {
                            String value = (String) o;
                            if (EnvUtil.env == EnvUtil.ENV.TEST) {
                                LogData data = new LogData(LogManager.TYPE.APP.type, "uniEvent " + currentPage + " " + value);
                                LogManager.insert(data);
                            }
                            if (event.equals("addShopList")) {
                                shopLiveData.setValue(value);
                            } else if (event.equals("saveAllergyRecord") || event.equals("delAllergyMaterial") || event.equals("saveAllergyOnFile")){
                                allergyLiveData.setValue(value);
                            } else if (event.equals("saveUserInfo")){

                            } else if(event.equals("delPost")){
                                postDelLiveData.setValue(value);
                            } else if(event.equals("openService")){
                                WXUtil.gotoService();
                            }
                            else if(event.equals("userLogout") || event.equals("delUser")){
                                LoginModel.logout(BabyApplication.context);
                            }  else if(event.equals("vipSuccess")){
                                LoginModel.getUserInfo(false, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }));
            }
        });
        DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new IUniMPOnCloseCallBack() {
            @Override
            public void onClose(String appid) {
                System.out.println("xxyy uni onClose " + appid);
            }
        });

        // The third argument is true when the stored UNI_VERSION, 0 if none, differs from VERSION,
        // for example a stored 170 against 171; the release below runs only when this call returns
        // true.
        boolean copy = FileUtil.copyAssetAndWrite(activity, "__UNI__E285DB3.wgt", AppDataDao.getValue(DAOUtil.UNI_VERSION, 0) != VERSION);
        System.out.println("xxyy create file " + copy);
        if (copy){
            UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
            // The release reads the package from the uni folder inside the cache directory.
            uniMPReleaseConfiguration.wgtPath = new File(activity.getCacheDir() + "/uni", "__UNI__E285DB3.wgt").getAbsolutePath();

            // A Handler built without a Looper binds to the calling thread's looper, so the
            // release is posted to run later on the thread that called initBase.
            Handler uiHandler = new Handler();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    DCUniMPSDK.getInstance().releaseWgtToRunPath("__UNI__E285DB3", uniMPReleaseConfiguration,
                            new IUniMPReleaseCallBack()
                            {
                                @Override
                                public void onCallBack(int code, Object pArgs) {
                                    System.out.println("xxyy create unimp " + code + " " + pArgs);
                                    Log.i("xxyy unimp","code ---  " + code + "  pArgs --" + pArgs);
                                    // the version counts as installed only once its release succeeded
                                    if (code == 1) {
                                        // Until this write happens the stored value still differs
                                        // from VERSION, so the next initBase call repeats the copy
                                        // and the release.
                                        AppDataDao.insertValue(DAOUtil.UNI_VERSION, VERSION);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Downloads the package from wgtUrl into the cache directory under wgtName and releases it for
     * the fixed appid. If the release reports any code other than 1, initBase runs again, which
     * re-registers the callbacks and reconsiders the bundled package. A failed download is only
     * logged.
     */
    public static void updateWgt(Activity activity){
        String downFilePath = activity.getCacheDir().getAbsolutePath();

        // Created before the download starts so it binds to the caller's looper; the success
        // callback posts the release through it, whatever thread that callback runs on.
        Handler uiHandler = new Handler();
        DownloadUtil.get().download(activity, wgtUrl, downFilePath, wgtName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Log.i("xxyy unimp","onDownloadSuccess --- file === " + file.getAbsolutePath());
                Log.i("xxyy unimp","onDownloadSuccess --- file length === " + file.exists() + " " + file.length());
                UniMPReleaseConfiguration uniMPReleaseConfiguration = new UniMPReleaseConfiguration();
                uniMPReleaseConfiguration.wgtPath = file.getAbsolutePath();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DCUniMPSDK.getInstance().releaseWgtToRunPath("__UNI__E285DB3", uniMPReleaseConfiguration,
                                new IUniMPReleaseCallBack()
                                {
                                     @Override
                                    public void onCallBack(int code, Object pArgs) {
                                    Log.i("xxyy unimp","code ---  " + code + "  pArgs --" + pArgs);
                                    if (code != 1){
                                        initBase(activity);
                                    }
                                }
                                });
                    }
                });
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                Log.i("xxyy unimp","downFilePath  ===  onDownloadFailed");
            }
        });
    }
}
