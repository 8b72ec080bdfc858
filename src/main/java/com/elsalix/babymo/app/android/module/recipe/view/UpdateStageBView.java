/*
 * Row that opens a SelectStateDialog for the current baby when its root is tapped, using the
 * adapter's context and the lifecycle owner given at construction.
 */
package com.elsalix.babymo.app.android.module.recipe.view;

import androidx.lifecycle.LifecycleOwner;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.view.dialog.SelectStateDialog;
import com.elsalix.babymo.app.android.util.AdapterUtil;

public class UpdateStageBView implements BaseQuickEntity {
    AccountData.DataDTO.UserDTO.BabyDTO babyDTO;
    LifecycleOwner lifecycleOwner;
    public UpdateStageBView(AccountData.DataDTO.UserDTO.BabyDTO baby, LifecycleOwner owner) {
        babyDTO = baby;
        lifecycleOwner = owner;
    }

    /**
     * The click handler reads this field at tap time, so a baby set here is used by the next
     * dialog without rebinding.
     */
    public void setBabyDTO(AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        this.babyDTO = babyDTO;
    }

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_RECIPE_UPDATE_STAGE_LIST.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        // The listener is set again on every bind, and each tap builds a new dialog.
        baseViewHolder.findView(R.id.root).setOnClickListener(v -> {
            new SelectStateDialog(adapter.getCtx(), lifecycleOwner, babyDTO).show();
        });
    }
}
