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

/**
 * Welcome shown to a new account. Closing it in any way runs the caller's dismiss listener.
 */
public class LoginFinishDialog extends Dialog {
    public LoginFinishDialog(@NonNull Context context) {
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
        ((TextView) findViewById(R.id.title)).setText("欢迎加入");
        ((TextView) findViewById(R.id.desc)).setText("注册成功，先来添加你的宝宝吧");
        ((TextView) findViewById(R.id.ok)).setText("开始");
        // The panel consumes its own taps, so only taps beside it reach the root, which closes.
        findViewById(R.id.panel).setOnClickListener(v -> {
        });
        findViewById(R.id.root).setOnClickListener(v -> dismiss());
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());
    }
}
