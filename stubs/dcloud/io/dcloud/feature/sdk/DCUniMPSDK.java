// Stand-in for the DCloud uni-app SDK: the host that opens mini-programs; it runs no pages, it records what the app asks of it.
package io.dcloud.feature.sdk;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.application.DCLoudApplicationImpl;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

public class DCUniMPSDK {
    /** Code reported when the wgt package to release is missing. */
    public static final int RELEASE_FAILED = -1;

    private static DCUniMPSDK instance;

    IOnUniMPEventCallBack eventCallBack;
    IUniMPOnCloseCallBack closeCallBack;
    private DCUniMP opened;
    private final List<String> releasedWgts = new ArrayList<>();

    public static synchronized DCUniMPSDK getInstance() {
        if (instance == null) {
            instance = new DCUniMPSDK();
        }
        return instance;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        DCLoudApplicationImpl.self().setContext(context.getApplicationContext());
        if (callback != null) {
            callback.onInitFinished(true);
        }
    }

    public IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) throws Exception {
        opened = new DCUniMP(appid, configuration.redirectPath, configuration.extraData);
        return opened;
    }

    /** The mini-program opened last, or null. */
    public DCUniMP getOpenedUniMP() {
        return opened;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    /**
     * The mini-program's side: sends an event to the app's callback, under the appid of the
     * mini-program opened last (null when none was opened).
     */
    public void sendEventToApp(String event, Object data) {
        if (eventCallBack != null) {
            eventCallBack.onUniMPEventReceive(opened != null ? opened.getAppid() : null, event, data, null);
        }
    }

    /** The wgt paths handed to releaseWgtToRunPath, oldest first. */
    public List<String> getReleasedWgts() {
        return releasedWgts;
    }

    public void releaseWgtToRunPath(String appid, UniMPReleaseConfiguration configuration, IUniMPReleaseCallBack callBack) {
        String wgtPath = configuration.wgtPath;
        releasedWgts.add(wgtPath);
        if (wgtPath != null && new File(wgtPath).isFile()) {
            callBack.onCallBack(1, wgtPath);
        } else {
            callBack.onCallBack(RELEASE_FAILED, "wgt not found: " + wgtPath);
        }
    }
}
