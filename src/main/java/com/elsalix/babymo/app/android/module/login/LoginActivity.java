/*
 * Shows a login screen whose button opens PhoneVerifyActivity, and closes itself as soon as
 * LoginModel's shared account LiveData holds an account. After the first layout pass it copies the
 * root view into the static bitmap, makes the group view visible, and opens the policy dialog if
 * HAS_POPUP_PRIVATE is still false. Pressing back also calls finishPreActivity with MainActivity,
 * and onDestroy clears the bitmap.
 */
package com.elsalix.babymo.app.android.module.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lib.data.AppDataDao;
import com.lib.view.BaseFragmentActivity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.main.MainActivity;
import com.elsalix.babymo.app.android.module.view.dialog.PolicyDialog;
import com.elsalix.babymo.app.android.util.DAOUtil;

/**
 * <p>描述：登录方式</p>
 */
public class LoginActivity extends BaseFragmentActivity {

    /**
     * Snapshot of the root view, set once after the first layout; it stays readable as a static
     * field until onDestroy sets it back to null.
     */
    public static Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        setFitSystemWindows(false);

        initView();
    }

    private void initView() {
        findViewById(R.id.loginBtn).setOnClickListener(v -> {
            startActivity(new Intent(this, PhoneVerifyActivity.class));
        });

        View view = findViewById(R.id.root);
        // Before the first layout the measured width and height are 0, and createBitmap rejects a
        // zero size.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 避免多次调用
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // 获取View的Bitmap
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

                // The group is made visible only after the snapshot, so the bitmap shows the root
                // as it was before this change.
                findViewById(R.id.group).setVisibility(View.VISIBLE);

                if (!AppDataDao.getValue(DAOUtil.HAS_POPUP_PRIVATE, false)) {
                    new PolicyDialog(LoginActivity.this).show();
                }
            }
        });

        // 监听登录状态
        LoginModel.getAccountDataMutableLiveData().observe(this, accountData -> {
            // LiveData also delivers the current value on attach, so an already logged-in account
            // closes the screen at once.
            if (accountData != null) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
        finishPreActivity(MainActivity.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bitmap = null;
    }
}
