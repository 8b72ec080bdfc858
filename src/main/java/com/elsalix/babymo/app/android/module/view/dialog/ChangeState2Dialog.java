/*
 * Asks the user to move a baby on to its next growth stage. The shared stage list is read once as
 * a snapshot when the dialog is created. The title of the stage whose id is one above the baby's
 * stageId is shown in desc2. Confirming records the baby id in DAOUtil.FIRST_BABY_QUESTION_ID and
 * opens the baby question page through UniAppUtil with the babyId and type "growUp" parameters.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lib.util.ArrayUtil;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.recipe.RecipeModel;
import com.elsalix.babymo.app.android.module.recipe.data.StageListData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.DAOUtil;

public class ChangeState2Dialog extends Dialog {
    AccountData.DataDTO.UserDTO.BabyDTO babyDTO;

    public ChangeState2Dialog(@NonNull Context context, AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        super(context, R.style.MyDialog);
        this.babyDTO = babyDTO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.dialog_change_state2, null);
        setContentView(view);
        Window window = getWindow();

        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // This takes the current value only, with no observer. If the list has not loaded, it is
        // null, and desc2 keeps its layout text.
        StageListData stageListData = RecipeModel.stageListDataMutableLiveData.getValue();
        if (stageListData != null && stageListData.data != null && babyDTO != null) {
            // Show the title of the stage following the baby's current one
            for (StageListData.DataDTO data : stageListData.data) {
                // The next stage is found by consecutive ids. For example, stageId 4 selects the
                // entry with id 5. If no entry matches, desc2 is left unchanged.
                if (babyDTO.stageId + 1 == data.id) {
                    TextView desc2 = findViewById(R.id.desc2);
                    desc2.setText(data.title);
                    break;
                }
            }
        }
        findViewById(R.id.ok).setOnClickListener(v -> {
            // Navigation only happens under the same conditions used for the title. The dialog is
            // dismissed in every case.
            if (stageListData != null && stageListData.data != null && babyDTO != null) {
                // This static field is set before navigation starts.
                DAOUtil.FIRST_BABY_QUESTION_ID = babyDTO.id;
                // babyId is sent as a string, together with type "growUp".
                UniAppUtil.gotoPath(UniAppUtil.PATH.BABY_QUESTION, getContext(), null, ArrayUtil.mapOf(new Pair<String, String>("babyId", String.valueOf(babyDTO.id)), new Pair<String, String>("type", "growUp")));
            }
            dismiss();
        });

        // Tapping the root view closes the dialog without navigating.
        findViewById(R.id.root).setOnClickListener(v -> dismiss());

    }
}
