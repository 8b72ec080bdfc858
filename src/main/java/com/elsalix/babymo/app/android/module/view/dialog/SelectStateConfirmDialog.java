/*
 * Asks the user to confirm a stage change. Agree runs the caller's ok listener, if one was given,
 * and then closes. Cancel, the back key, an outside touch or a tap on the root area all close the
 * dialog without calling ok.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;

public class SelectStateConfirmDialog extends Dialog {
    LifecycleOwner lifecycleOwner;
    AccountData.DataDTO.UserDTO.BabyDTO babyDTO;
    /**
     * May be null; when set, it is invoked with the agree button as its view.
     */
    View.OnClickListener ok;

    public SelectStateConfirmDialog(@NonNull Context context, AccountData.DataDTO.UserDTO.BabyDTO babyDTO, LifecycleOwner lifecycleOwner, View.OnClickListener ok) {
        super(context, R.style.MyDialog);
        this.babyDTO = babyDTO;
        this.lifecycleOwner = lifecycleOwner;
        this.ok = ok;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View baseView = View.inflate(getContext(), R.layout.dialog_change_state_confirm, null);
        setContentView(baseView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Both are on, so the back key and touches outside dismiss the dialog without running ok.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.root).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.cancel).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.agree).setOnClickListener(v -> {
            if (ok != null) {
                ok.onClick(v);
            }
            // Dismissal comes after ok, so ok runs while this dialog is still showing.
            dismiss();
        });
    }
}
