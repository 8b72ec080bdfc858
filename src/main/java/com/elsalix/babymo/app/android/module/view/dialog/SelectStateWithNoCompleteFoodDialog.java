package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.recipe.RecipeModel;

/**
 * Offers two ways forward for stage id: agree calls ok, cancel clears that food plan and then
 * calls no.
 */
public class SelectStateWithNoCompleteFoodDialog extends Dialog {
    View.OnClickListener ok;
    View.OnClickListener no;
    int id;

    public SelectStateWithNoCompleteFoodDialog(@NonNull Context context, int id, View.OnClickListener ok, View.OnClickListener no) {
        super(context, R.style.MyDialog);
        this.ok = ok;
        this.no = no;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View baseView = View.inflate(getContext(), R.layout.dialog_change_state_whit_no_complete_food, null);
        setContentView(baseView);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Root tap, back and outside touch close without clearing the plan or calling ok.
        findViewById(R.id.root).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.cancel).setOnClickListener(v -> {

            // Cancel is not passive: it clears the food plan for id, calls no once the server has
            // answered, and closes without calling ok.
            RecipeModel.clearFoodPlan(id, () -> {
                if (no != null) {
                    no.onClick(v);
                }
            });
            dismiss();
        });
        findViewById(R.id.agree).setOnClickListener(v -> {
            // ok may be null; agree then only closes.
            if (ok != null) {
                ok.onClick(v);
            }
            dismiss();
        });
    }
}
