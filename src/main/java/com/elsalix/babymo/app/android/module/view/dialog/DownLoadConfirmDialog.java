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
 * Says where the exported file was saved: the path it is given.
 */
public class DownLoadConfirmDialog extends Dialog {
    String path;

    public DownLoadConfirmDialog(@NonNull Context context, String path) {
        super(context, R.style.MyDialog);
        this.path = path;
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
        ((TextView) findViewById(R.id.title)).setText("导出成功");
        ((TextView) findViewById(R.id.desc)).setText("文件已保存到：\n" + path);
        ((TextView) findViewById(R.id.ok)).setText("知道了");
        // The panel consumes its own taps, so only taps beside it reach the root, which closes.
        findViewById(R.id.panel).setOnClickListener(v -> {
        });
        findViewById(R.id.root).setOnClickListener(v -> dismiss());
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());
    }
}
