/*
 * Offers a WeChat login, a phone login and a cancel action, and shows agreement text with two
 * links that open the user agreement and privacy policy pages. A WeChat login sets off a chain of
 * observers: WXUtil.login leads to a code in WXUtil.codeLiveData, that code is passed to
 * LoginModel.loginAuto, and loginAuto either sets an account (this screen then finishes) or sets
 * gotRegisterLiveData to true (the phone verification screen then opens). Cancel and back both
 * finish this screen and call finishPreActivity with MainActivity.
 */
package com.elsalix.babymo.app.android.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lib.data.AppDataDao;
import com.lib.view.BaseFragmentActivity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.LoginPostData;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.BlueClickableSpan;
import com.elsalix.babymo.app.android.module.view.dialog.PolicyDialog;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;
import com.elsalix.babymo.app.android.util.WXUtil;

/**
 * <p>描述：登录方式</p>
 */
public class LoginActivityPre extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setFitSystemWindows(false);

        initView();
    }

    private void initView() {
        findViewById(R.id.wechat).setOnClickListener(v -> {
            WXUtil.login(LoginActivityPre.this);
        });
        findViewById(R.id.login).setOnClickListener(v -> {
            startActivity(new Intent(LoginActivityPre.this, PhoneVerifyActivityPre.class));
        });
        findViewById(R.id.cancel).setOnClickListener(v -> {
            finish();
            finishPreActivity(MainActivity.class);
        });

        TextView policy = findViewById(R.id.text1);
        // A transparent highlight stops the text from flashing a colour when a link span is
        // tapped.
        policy.setHighlightColor(getResources().getColor(android.R.color.transparent));

        SpannableString ss1 = new SpannableString("《用户协议》");
        // The flag defaults to false, so the policy dialog opens every time this screen is created
        // until something stores true under HAS_POPUP_PRIVATE.
        if (!AppDataDao.getValue(DAOUtil.HAS_POPUP_PRIVATE, false)) {
            new PolicyDialog(LoginActivityPre.this).show();
        }
        // The span runs from 0 to the string's length, so the whole bracketed title, brackets
        // included, is clickable.
        ss1.setSpan(new BlueClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UniAppUtil.gotoPath(UniAppUtil.PATH.userAgreement, LoginActivityPre.this, null, null);
            }
        }, 0, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString ss2 = new SpannableString("《隐私政策》");
        ss2.setSpan(new BlueClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UniAppUtil.gotoPath(UniAppUtil.PATH.privacyPolicy, LoginActivityPre.this, null, null);
            }
        }, 0, ss2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        policy.append("我已阅读并同意 ");
        policy.append(ss1);
        policy.append("和");
        policy.append(ss2);
        // ClickableSpan onClick only receives taps when the TextView uses LinkMovementMethod.
        policy.setMovementMethod(LinkMovementMethod.getInstance());

        // 监听微信code更新
        WXUtil.codeLiveData.observe(this, s -> {
            // Logout sets the code to null, and the empty check skips that value, so no login is
            // sent after logout.
            if (!TextUtils.isEmpty(s)) {
                LoginModel.loginAuto(new LoginPostData(s));
            }
        });
        // 监听是否需要注册
        LoginModel.gotRegisterLiveData.observe(this, aBoolean -> {
            // LiveData replays its last value to a new observer, so a remaining true opens the
            // phone screen as soon as this screen attaches; logout resets the value to false.
            if (aBoolean) {
                startActivity(new Intent(LoginActivityPre.this, PhoneVerifyActivityPre.class));
            }
        });
        // 监听登录状态
        LoginModel.getAccountDataMutableLiveData().observe(this, accountData -> {
            if (accountData != null) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        finishPreActivity(MainActivity.class);
    }
}
