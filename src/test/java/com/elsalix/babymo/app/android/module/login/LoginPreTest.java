/*
 * Walks the older login screens end to end on Robolectric with a local backend: the consent text's
 * two links, then LoginActivityPre, then PhoneVerifyActivityPre, then asking for a code and typing
 * it in. The SMS code is read from LoginModel's live data, and the PhoneLoginTest helpers type it
 * in and read the toast. The setup order matters: backend started, privacy flag stored, app
 * launched, and the splash given 2.3 s.
 */
package com.elsalix.babymo.app.android.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.lib.data.AppDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.sdk.DCUniMPSDK;

/** The older login screens (nothing in the app starts them; the manifest has them): phone, the code as sent by SMS, login. */
@RunWith(RobolectricTestRunner.class)
public class LoginPreTest {
    @Test
    public void olderScreensLogInWithTheSmsCode() {
        AppHost.startBackend();
        // Storing the flag before launch keeps the policy dialog from appearing over the screens.
        AppDataDao.insertValue(DAOUtil.HAS_POPUP_PRIVATE, true);
        AppHost.launch();
        AppHost.run(2300);
        AppHost.startNext(); // the splash's login screen
        LoginActivityPre pre = Robolectric.buildActivity(LoginActivityPre.class).setup().get();

        TextView consent = pre.findViewById(R.id.text1);
        assertEquals("我已阅读并同意 《用户协议》和《隐私政策》", consent.getText().toString());
        // The spans come in text order: index 0 is the agreement link and index 1 the privacy
        // link, and each is checked by the mini-program path it redirects to.
        ClickableSpan[] links = ((Spanned) consent.getText()).getSpans(0, consent.length(), ClickableSpan.class);
        links[0].onClick(consent);
        assertEquals(UniAppUtil.PATH.userAgreement.path, DCUniMPSDK.getInstance().getOpenedUniMP().getRedirectPath());
        links[1].onClick(consent);
        assertEquals(UniAppUtil.PATH.privacyPolicy.path, DCUniMPSDK.getInstance().getOpenedUniMP().getRedirectPath());

        pre.findViewById(R.id.login).performClick();
        PhoneVerifyActivityPre verify = (PhoneVerifyActivityPre) AppHost.startNext();
        ((EditText) verify.findViewById(R.id.editText)).setText(PhoneLoginTest.DEMO);
        verify.findViewById(R.id.wechat).performClick(); // "get code"
        assertEquals(View.GONE, verify.findViewById(R.id.phoneLayout).getVisibility());
        assertEquals(View.VISIBLE, verify.findViewById(R.id.verifyLayout).getVisibility());
        // the code reaches the user by SMS; the screen does not show it
        AppHost.waitFor(() -> LoginModel.verifyCodeDataMutableLiveData.getValue() != null);
        AppHost.run(300);
        String sms = LoginModel.verifyCodeDataMutableLiveData.getValue().data.smsCode;
        // The latest toast must not carry the code.
        assertNotEquals(sms, PhoneLoginTest.toast());

        PhoneLoginTest.typeCode(verify, sms);
        // Login completes asynchronously; isLogin turns true when it is done, and the 100 ms then
        // lets the screens react.
        AppHost.waitFor(LoginModel::isLogin);
        AppHost.run(100);
        assertEquals(PhoneLoginTest.DEMO, LoginModel.getAccountDataMutableLiveData().getValue().data.user.mobile);
        // A successful login finishes both older screens, not only the code screen.
        assertTrue(verify.isFinishing());
        assertTrue(pre.isFinishing());
    }
}
