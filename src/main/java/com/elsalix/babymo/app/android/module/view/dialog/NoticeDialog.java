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
 * The one-button notice the finish, add-baby and download dialogs share (layout dialog_notice):
 * a title, a text and a button. Closing it in any way runs the caller's dismiss listener.
 */
class NoticeDialog extends Dialog {
    private final String title;
    private final String desc;
    private final String button;

    NoticeDialog(@NonNull Context context, String title, String desc, String button) {
        super(context, R.style.MyDialog);
        this.title = title;
        this.desc = desc;
        this.button = button;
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
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.desc)).setText(desc);
        ((TextView) findViewById(R.id.ok)).setText(button);
        // The panel consumes its own taps, so only taps beside it reach the root, which closes.
        findViewById(R.id.panel).setOnClickListener(v -> {
        });
        findViewById(R.id.root).setOnClickListener(v -> dismiss());
        findViewById(R.id.ok).setOnClickListener(v -> onButton());
    }

    /** The button closes the notice. */
    void onButton() {
        dismiss();
    }
}
