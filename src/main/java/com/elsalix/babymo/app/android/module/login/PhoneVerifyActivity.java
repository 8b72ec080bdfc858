/*
 * First login step: the user enters an 11-character phone number and ticks the agreement box, and
 * checkSelect turns these into the submit button's enabled look. Submitting shows a loading layout
 * and asks LoginModel for a verification code. The verifyCodeData observer then either shows an
 * error tip or opens PhoneCodeActivity with the number and the response. A WeChat path feeds
 * WXUtil.codeLiveData into LoginModel.loginAuto, and any non-null account data closes this screen.
 */
package com.elsalix.babymo.app.android.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lib.view.BaseFragmentActivity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.LoginPostData;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodePostData;
import com.elsalix.babymo.app.android.module.main.BabyApplication;
import com.elsalix.babymo.app.android.module.view.EmptyLayout;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.WXUtil;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PhoneVerifyActivity extends BaseFragmentActivity {
    EditText input;
    TextView tip;
    EmptyLayout emptyLayout;
    CheckBox checkBox;
    TextView submit;
    View lineV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone_verify2);
        setFitSystemWindows(false);
        initView();
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.image);
        BlurTransformation blurTransformation = new BlurTransformation(25, 10);
        // Same blurred background as the code screen: LoginActivity.bitmap with radius 25 and
        // sampling 10.
        Glide.with(this).load(LoginActivity.bitmap).apply(RequestOptions.bitmapTransform(blurTransformation)).into(imageView);
        findViewById(R.id.cancel).setOnClickListener(v -> {
            finish();
        });
        emptyLayout = (EmptyLayout) findViewById(R.id.emptyLayout);
        tip = (TextView) findViewById(R.id.tip);
        lineV = findViewById(R.id.lineV);
        input = (EditText) findViewById(R.id.num2);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        submit = (TextView) findViewById(R.id.submitBtn);
        // Re-validates after every edit, which also hides any earlier error tip.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                checkSelect();
            }
        });
        // Ticking or unticking the agreement box re-runs the same validation as typing.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkSelect();
        });
        findViewById(R.id.agree2).setOnClickListener(v -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.privacyPolicy, PhoneVerifyActivity.this, null,null);
        });
        findViewById(R.id.agree4).setOnClickListener(v -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.userAgreement, PhoneVerifyActivity.this, null,null);
        });
        findViewById(R.id.wechat).setOnClickListener(v -> {
            // The WeChat result does not come back here; it arrives later through
            // WXUtil.codeLiveData, observed below.
            WXUtil.login(this);
        });
        findViewById(R.id.submitBtn).setOnClickListener(v->{
            // checkSelect both validates the form and refreshes the button, so an invalid form
            // sends nothing and shows no loading.
            if (!checkSelect()) {
                return;
            }
            emptyLayout.show(EmptyLayout.TYPE.LOADING);
            // The loading layout stays up until verifyCodeDataMutableLiveData emits.
            LoginModel.getVerifyCode(new VerifyCodePostData(input.getText().toString()));
        });
        WXUtil.codeLiveData.observe(this, s -> {
            // An empty WeChat code is ignored, and a non-empty one is used for an automatic login.
            if (!TextUtils.isEmpty(s)) {
                LoginModel.loginAuto(new LoginPostData(s));
            }
        });
        LoginModel.gotRegisterLiveData.observe(this, s -> {
            // A true value means the WeChat account has no phone number bound; the toast asks the
            // user to enter one to continue registering.
            if (s) {
                BabyApplication.showToastByMain("微信未绑定手机号，请先输入手机号继续注册。");
            }
        });
        LoginModel.getAccountDataMutableLiveData().observe(this,loginData->{
            if (loginData != null) {
                finish();
            }
        });
        LoginModel.verifyCodeDataMutableLiveData.observe(this, verifyCodeData -> {
            // The loading layout is hidden on every emission, including null.
            emptyLayout.hide();
            if (verifyCodeData == null) {
                return;
            }
            // Responses for a number other than the one now typed are dropped, so an answer to an
            // earlier submission cannot open the code screen for a changed number.
            if (!verifyCodeData.mobile.equals(input.getText().toString()))
                return;
            // code 1 is handled as a failure, and the tip shows the server's msg or a default text
            // when msg is empty. Any other code opens PhoneCodeActivity with the number and this
            // response.
            if (verifyCodeData.code == 1) {
                tip.setVisibility(View.VISIBLE);
                tip.setText(TextUtils.isEmpty(verifyCodeData.msg)?"手机号不正确":verifyCodeData.msg);
            } else {
                Intent intent = new Intent(this, PhoneCodeActivity.class);
                intent.putExtra("phone", input.getText().toString());
                Bundle bundle=new Bundle();//创建Bundle对象
                bundle.putSerializable("verifyCodeData", verifyCodeData);   //装入数据
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true only for exactly 11 characters with the box ticked; for example, 10 digits with
     * the box ticked gives false. The underline colour, the button's selected state and its text
     * colour all follow the result.
     */
    private boolean checkSelect(){
        tip.setVisibility(View.GONE);
        boolean res = false;
        if (input.getText().length() == 11 && checkBox.isChecked()) {
            res = true;
        }
        lineV.setBackgroundColor(Color.parseColor(res?"#FDCD4D":"#ffffff"));
        submit.setSelected(res);
        submit.setTextColor(res?getColor(R.color.black): Color.parseColor("#a0ffffff"));
        return res;
    }
}
