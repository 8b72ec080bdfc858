package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;

/**
 * Shown instead of the add-baby page to an account without VIP: adding a baby needs VIP, and
 * the button opens the VIP page.
 */
public class AddBabyDialog extends Dialog {
    public AddBabyDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View baseView = View.inflate(getContext(), R.layout.dialog_notice, null);
        setContentView(baseView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.title)).setText("添加宝宝需要开通会员");
        ((TextView) findViewById(R.id.desc)).setText("开通会员后即可添加宝宝，记录宝宝的成长和饮食");
        ((TextView) findViewById(R.id.ok)).setText("去开通");
        // The panel consumes its own taps, so only taps beside it reach the root, which closes.
        findViewById(R.id.panel).setOnClickListener(v -> {
        });
        findViewById(R.id.root).setOnClickListener(v -> dismiss());
        findViewById(R.id.ok).setOnClickListener(v -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.MY_VIP, getContext(), null, null);
            dismiss();
        });
    }
}
