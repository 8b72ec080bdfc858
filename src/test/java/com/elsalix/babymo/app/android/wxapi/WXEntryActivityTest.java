package com.elsalix.babymo.app.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginActivity;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.PhoneLoginTest;
import com.elsalix.babymo.app.android.module.login.PhoneVerifyActivity;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodeData;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.WXUtil;
import com.lib.data.AppDataDao;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.dcloud.feature.sdk.DCUniMPSDK;

/**
 * WeChat login from the phone screen. Without WeChat the app says so; with it (played here: an installed WeChat
 * that takes the app's requests and hands its answer to WXEntryActivity), a new WeChat user registers by phone
 * and is bound, and afterwards logs straight in.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    static final String DEMO = PhoneLoginTest.DEMO;

    @Test
    public void unboundRegistersByPhoneThenLogsInByWeChat() {
        AppHost.startBackend();
        AppDataDao.insertValue(DAOUtil.HAS_POPUP_PRIVATE, true);
        AppHost.launch();
        AppHost.run(2300);
        AppHost.startNext().findViewById(R.id.loginBtn).performClick();
        ActivityController<PhoneVerifyActivity> phoneScreen = Robolectric.buildActivity(PhoneVerifyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity verify = phoneScreen.get();

        verify.findViewById(R.id.wechat).performClick();
        assertEquals("目前只支援微信分享，请先安装微信。", PhoneLoginTest.toast());

        List<BaseReq> sent = new ArrayList<>();
        WXUtil.iwxapi = installedWeChat(sent);
        verify.findViewById(R.id.wechat).performClick();
        SendAuth.Req asked = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", asked.scope);
        // an answer with another state is dropped
        answer("forged-state", "wx-user-1");
        AppHost.run(300);
        assertNull(WXUtil.codeLiveData.getValue());

        // WeChat answers the request it was sent: this WeChat user has no account yet
        verify.findViewById(R.id.wechat).performClick();
        answer(((SendAuth.Req) sent.get(1)).state, "wx-user-1");
        AppHost.waitFor(() -> Boolean.TRUE.equals(LoginModel.gotRegisterLiveData.getValue()));
        AppHost.run(100);
        assertEquals("微信未绑定手机号，请先输入手机号继续注册。", PhoneLoginTest.toast());
        assertFalse(LoginModel.isLogin());

        // the phone login that follows binds the WeChat profile to the account
        ((EditText) verify.findViewById(R.id.num2)).setText(DEMO);
        ((CheckBox) verify.findViewById(R.id.checkBox)).setChecked(true);
        verify.findViewById(R.id.submitBtn).performClick();
        AppHost.waitFor(() -> LoginModel.verifyCodeDataMutableLiveData.getValue() != null);
        AppHost.run(100);
        Activity code = AppHost.startNext();
        PhoneLoginTest.typeCode(code, ((VerifyCodeData) code.getIntent().getSerializableExtra("verifyCodeData")).data.smsCode);
        AppHost.waitFor(LoginModel::isLogin);
        AppHost.waitFor(() -> BackendServer.get(DEMO, "/client/user/getUserInfo").getAsJsonObject("data").get("isBindWx").getAsBoolean());
        assertNull(WXUtil.babyUserInfo);
        assertTrue(verify.isFinishing());
        phoneScreen.pause().stop().destroy(); // as Android ends the closed screen

        // logged out (the mini-program's String event), the same WeChat user now logs straight in
        DCUniMPSDK.getInstance().sendEventToApp("userLogout", "");
        assertFalse(LoginModel.isLogin());
        AppHost.run(100);
        Activity login = AppHost.startNext();
        assertTrue(login instanceof LoginActivity);
        login.findViewById(R.id.loginBtn).performClick();
        verify = AppHost.startNext();
        verify.findViewById(R.id.wechat).performClick();
        answer(((SendAuth.Req) sent.get(2)).state, "wx-user-1");
        AppHost.waitFor(LoginModel::isLogin);
        assertEquals(DEMO, LoginModel.getAccountDataMutableLiveData().getValue().data.user.mobile);
        AppHost.run(100);
        assertTrue(verify.isFinishing());
    }

    /** WeChat's answer to a login request, handed to the app's WXEntryActivity as WeChat opens it. */
    private static void answer(String state, String authCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = authCode;
        resp.state = state;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
    }

    /** An installed WeChat: it takes the requests sent to it and reads a login answer from the intent it opens. */
    private static IWXAPI installedWeChat(List<BaseReq> sent) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "isWXAppInstalled":
                    return true;
                case "sendReq":
                    sent.add((BaseReq) args[0]);
                    return true;
                case "handleIntent":
                    ((IWXAPIEventHandler) args[1]).onResp(new SendAuth.Resp(((Intent) args[0]).getExtras()));
                    return true;
                default:
                    return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
            }
        });
    }
}
