package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.elsalix.babymo.app.android.R;

/**
 * Stacked over PolicyDialog when the policy is refused. Agree closes only this dialog and goes back
 * to the policy; cancel leaves the app. Like PolicyDialog it ignores back and outside touches.
 */
public class PolicyConfirmDialog extends Dialog {
    FragmentActivity context;

    public PolicyConfirmDialog(@NonNull FragmentActivity context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View baseView = View.inflate(getContext(), R.layout.dialog_policy_confirm, null);
        setContentView(baseView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Swallow clicks on the background so the dialog stays open
        findViewById(R.id.root).setOnClickListener(v -> {

        });
        findViewById(R.id.agree).setOnClickListener(v -> dismiss());
        findViewById(R.id.cancel).setOnClickListener(v -> {
            // Leaves the app the way MainActivity's back does: every activity of the task closes,
            // then the process ends.
            dismiss();
            context.finishAffinity();
            Process.killProcess(Process.myPid());
        });
    }
}
