/*
 * Offers two choices and reports them to the caller's AdapterView.OnItemClickListener as positions
 * 0 and 1, closing after either one. cancelBg, the root area, the back key and outside touches
 * close the dialog without reporting anything.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.elsalix.babymo.app.android.R;

public class ShoppingDeleteDialog extends Dialog {
    /**
     * Called without a null check, so the caller must supply a listener.
     */
    AdapterView.OnItemClickListener listener;

    public ShoppingDeleteDialog(@NonNull Context context, AdapterView.OnItemClickListener listener) {
        super(context, R.style.MyDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View baseView = View.inflate(getContext(), R.layout.dialog_baby_shopping_delete, null);
        setContentView(baseView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        baseView.findViewById(R.id.subTitleOne).setOnClickListener(v -> {
            // Only the position carries meaning: parent and view are null and id is always 0, so
            // the listener must not rely on them.
            listener.onItemClick(null, null, 0, 0);
            dismiss();
        });
        baseView.findViewById(R.id.subTitleTwo).setOnClickListener(v -> {
            // The second choice reports position 1 with the same null arguments, and the listener
            // runs before the dialog is dismissed.
            listener.onItemClick(null, null, 1, 0);
            dismiss();
        });
        baseView.findViewById(R.id.cancelBg).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.root).setOnClickListener(v -> {
            dismiss();
        });
    }
}
