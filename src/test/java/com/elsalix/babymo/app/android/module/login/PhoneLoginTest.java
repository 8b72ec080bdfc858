package com.elsalix.babymo.app.android.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elsalix.babymo.app.android.AppHost;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodeData;
import com.elsalix.babymo.app.android.module.main.FirstRunTest;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.MyHttpUtil;
import com.google.gson.Gson;
import com.lib.data.AppDataDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import backend.BackendServer;

/** Phone login from the login screen: the number, the SMS code in six boxes, the resend wait, the stored account. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    public static final String DEMO = BackendServer.DEMO_MOBILE;

    @Test
    public void numberThenCodeLogsInAndClosesTheScreens() throws IOException {
        AppHost.startBackend();
        AppDataDao.insertValue(DAOUtil.HAS_POPUP_PRIVATE, true);
        AppHost.launch();
        AppHost.run(2300);
        Activity login = AppHost.startNext();
        login.findViewById(R.id.loginBtn).performClick();
        PhoneVerifyActivity verify = (PhoneVerifyActivity) AppHost.startNext();
        EditText phone = verify.findViewById(R.id.num2);
        CheckBox agreed = verify.findViewById(R.id.checkBox);
        View submit = verify.findViewById(R.id.submitBtn);
        TextView tip = verify.findViewById(R.id.tip);

        // submit is on only with 11 characters and the consent box checked
        phone.setText("1380013800");
        agreed.setChecked(true);
        assertFalse(submit.isSelected());
        phone.setText(DEMO);
        agreed.setChecked(false);
        assertFalse(submit.isSelected());
        submit.performClick();
        assertEquals(View.GONE, verify.findViewById(R.id.emptyLayout).getVisibility());
        agreed.setChecked(true);
        assertTrue(submit.isSelected());

        // a number the server refuses (code 1) shows its message
        phone.setText("138-0013-80");
        submit.performClick();
        AppHost.waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("手机号不正确", tip.getText().toString());

        // a good one opens the code screen, counting down the 120 s from the send time just stored
        phone.setText(DEMO);
        assertEquals(View.GONE, tip.getVisibility());
        submit.performClick();
        AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PhoneCodeActivity first = (PhoneCodeActivity) AppHost.startNext();
        AppHost.run(1100);
        assertTrue(((TextView) first.findViewById(R.id.vdesc2)).getText().toString().matches("1[01]\\d秒后获取新验证码"));
        assertEquals(View.GONE, first.findViewById(R.id.vdesc3).getVisibility());
        String sentFirst = ((VerifyCodeData) first.getIntent().getSerializableExtra("verifyCodeData")).data.smsCode;

        // the screen again, 114 s after that send: it counts the rest, then a new code can be asked for
        first.findViewById(R.id.back).performClick();
        AppDataDao.insertValue(DAOUtil.VERIFY_CODE_TIME, System.currentTimeMillis() - 114_000);
        PhoneCodeActivity code = Robolectric.buildActivity(PhoneCodeActivity.class, first.getIntent()).setup().get();
        TextView wait = code.findViewById(R.id.vdesc2);
        View resend = code.findViewById(R.id.vdesc3);
        AppHost.run(100);
        assertTrue(wait.getText().toString().matches("[1-5]秒后获取新验证码"));
        AppHost.waitFor(() -> resend.getVisibility() == View.VISIBLE);
        assertEquals("仍未收到验证码？ ", wait.getText().toString());
        AppHost.run(2200);
        resend.performClick();
        AppHost.waitFor(() -> LoginModel.verifyCodeDataMutableLiveData.getValue() != null
                && !sentFirst.equals(LoginModel.verifyCodeDataMutableLiveData.getValue().data.smsCode));
        assertTrue(System.currentTimeMillis() - AppDataDao.getValue(DAOUtil.VERIFY_CODE_TIME, 0L) < 5000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // the first code no longer logs in; the new one does
        typeCode(code, sentFirst);
        AppHost.run(1000);
        assertFalse(LoginModel.isLogin());
        typeCode(code, LoginModel.verifyCodeDataMutableLiveData.getValue().data.smsCode);
        AppHost.waitFor(LoginModel::isLogin);
        AppHost.run(100);
        assertEquals(View.GONE, code.findViewById(R.id.codeGroup).getVisibility());
        assertEquals(View.VISIBLE, code.findViewById(R.id.loginLayout).getVisibility());
        assertTrue(login.isFinishing());
        assertTrue(verify.isFinishing());
        AppHost.run(2200);
        assertTrue(code.isFinishing());

        // the account is stored, and later requests carry its token
        AccountData stored = new Gson().fromJson(AppDataDao.getValue(DAOUtil.ACCOUNT, ""), AccountData.class);
        assertEquals(DEMO, stored.data.user.mobile);
        assertEquals(stored.data.token, MyHttpUtil.token);
        assertEquals(stored.data.token, FirstRunTest.sentHeaders(MyHttpUtil.getBabyList).get("x-token"));
    }

    /** Types code into the six boxes of a code screen, one digit a box. */
    public static void typeCode(Activity screen, String code) {
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < boxes.length; i++) ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
    }

    /** The text of the app's latest toast. */
    public static String toast() {
        return ShadowToast.getLatestToast() == null ? null : AppHost.texts(ShadowToast.getLatestToast().getView()).trim();
    }
}
