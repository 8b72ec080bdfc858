/*
 * Second login step: takes the phone number passed in the Intent and shows six single-character
 * boxes for the verification code. It logs in through LoginModel.login once all six boxes are
 * filled. A 120-second resend countdown is worked out from the time stored under
 * DAOUtil.VERIFY_CODE_TIME. checkResendStatus requests a new code only when that window has
 * passed, and a Timer ticks the countdown until cancelResend brings back the resend link. initData
 * subscribes to the account LiveData before the first checkResendStatus, and a successful login
 * hides the code group, shows the login layout and closes the screen two seconds later.
 */
package com.elsalix.babymo.app.android.module.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lib.data.AppDataDao;
import com.lib.view.BaseFragmentActivity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.LoginPostData;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodeData;
import com.elsalix.babymo.app.android.module.login.data.VerifyCodePostData;
import com.elsalix.babymo.app.android.util.AppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;

import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class PhoneCodeActivity extends BaseFragmentActivity {
    /**
     * Six code boxes in order; the array index is both the digit position and the focus order used
     * by the watchers and by onKeyUp.
     */
    EditText[] editTexts;
    TextView vdesc2;
    TextView vdesc3;
    View verifyLayout;
    /**
     * timer and timerTask are created together and cleared together, so timerTask is non-null
     * exactly when timer is.
     */
    Timer timer;
    TimerTask timerTask;
    VerifyCodeData verifyCodeData;
    String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_code);
        setFitSystemWindows(false);
        // PhoneVerifyActivity puts both extras; phone is the number the code is later submitted
        // with.
        phone = getIntent().getStringExtra("phone");
        verifyCodeData = (VerifyCodeData)getIntent().getSerializableExtra("verifyCodeData");
        initView();
        initData();
    }

    private void initView(){
        ImageView imageView = (ImageView) findViewById(R.id.image);
        BlurTransformation blurTransformation = new BlurTransformation(25, 10);
        // The background is LoginActivity.bitmap blurred by Glide with radius 25 and sampling 10.
        Glide.with(this).load(LoginActivity.bitmap).apply(RequestOptions.bitmapTransform(blurTransformation)).into(imageView);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        verifyLayout = findViewById(R.id.verifyLayout);

        editTexts = new EditText[6];
        editTexts[0] = (EditText) findViewById(R.id.et1);
        editTexts[1] = (EditText) findViewById(R.id.et2);
        editTexts[2] = (EditText) findViewById(R.id.et3);
        editTexts[3] = (EditText) findViewById(R.id.et4);
        editTexts[4] = (EditText) findViewById(R.id.et5);
        editTexts[5] = (EditText) findViewById(R.id.et6);
        for (int i=0;i<editTexts.length;i++) {
            // index is copied into a final local so each watcher knows which box it belongs to.
            final int index = i;
            editTexts[index].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    StringBuffer stringBuffer = new StringBuffer();
                    // a change in the last box logs in once all six digits are there
                    for (int j=0;j<editTexts.length;j++) {
                        stringBuffer.append(editTexts[j].getText().toString());
                        // Example: the boxes hold 1, 2, 3, 4 and 5, and the user types 6 into the
                        // sixth box; the loop reaches j==5 with "123456" and logs in with phone
                        // and that string. Edits in boxes 0 to 4 never log in, even when they
                        // complete the code.
                        if (j==5&&index==5&&stringBuffer.length()==6) {
                            LoginModel.login(new LoginPostData(phone,stringBuffer.toString()));
                            return;
                        }
                    }

                    // otherwise move on to the next box once this one has a digit
                    if (index==editTexts.length-1&&TextUtils.isEmpty(editTexts[index].getText())) {

                    } else if (!TextUtils.isEmpty(editTexts[index].getText())) {
                        editTexts[index+1].requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        vdesc2 = (TextView) findViewById(R.id.vdesc2);
        vdesc3 = (TextView) findViewById(R.id.vdesc3);
        vdesc3.setOnClickListener(v->{
            checkResendStatus();
        });
    }

    int count = 0;
    /**
     * Works out the seconds left in the 120 s resend window and restarts the countdown. With no
     * stored time, the default 0 makes the elapsed time far over 120 s, so a new code is requested
     * for phone and count starts at 120. Otherwise count is what is left, truncated: a stored time
     * 45,700 ms ago gives 45 s elapsed and a count of 75.
     */
    public void checkResendStatus(){
        long resendTime = AppDataDao.getValue(DAOUtil.VERIFY_CODE_TIME,0l);
        if (System.currentTimeMillis()-resendTime>120*1000) {
            // cancelResend runs first, so the old timer is stopped and the resend prompt reset
            // before the new request.
            cancelResend();
            LoginModel.getVerifyCode(new VerifyCodePostData(phone));
            count = 120;
        } else {
            count = (int) (120-(System.currentTimeMillis()-resendTime)/1000);
        }
        // Any running countdown is stopped first, so repeated taps on vdesc3 never leave two
        // timers decrementing count.
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks arrive on the Timer's own thread; the body goes through
                // AppUtil.runOnUiThread to change count and the views.
                AppUtil.runOnUiThread(PhoneCodeActivity.this,()->{
                    // The first tick runs at once, so a fresh 120 appears as 119. The tick that
                    // brings count to 1 calls cancelResend in the same pass, so 2 is the last
                    // number seen.
                    count--;
                    vdesc2.setText(String.format("%s秒后获取新验证码", count));
                    vdesc3.setVisibility(View.GONE);
                    if (count<=1) {
                        cancelResend();
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Delete moves focus from the focused box to the one before it, and the first box keeps
        // focus; the event is still passed to the superclass.
        if (keyCode==KeyEvent.KEYCODE_DEL) {
            for (int i=editTexts.length-1;i>=0;i--) {
                if (editTexts[i].isFocused()) {
                    if (i>0) {
                        editTexts[i-1].requestFocus();
                    }
                    break;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Restores the resend prompt and link and stops the timer; the timer part is skipped when none
     * is running.
     */
    private void cancelResend(){
        vdesc2.setText("仍未收到验证码？ ");
        vdesc3.setVisibility(View.VISIBLE);
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks no longer reach this activity's views after it is
        // destroyed.
        cancelResend();
    }

    private void initData(){
        // Observed with this activity as owner. Non-null account data swaps the code group for the
        // login layout and finishes after 2000 ms.
        LoginModel.getAccountDataMutableLiveData().observe(this,loginData->{
            if (loginData != null) {
                findViewById(R.id.codeGroup).setVisibility(View.GONE);
                findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
                AppUtil.runOnUiThreadDelay(this, ()->{
                    finish();
                },2000);
            }
        });
        // The countdown starts as soon as the screen opens, and it requests a code only if the
        // last request is over 120 s old.
        checkResendStatus();
    }
}
