package com.elsalix.babymo.app.android.module.view.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elsalix.babymo.app.android.uniapp.UniAppUtil;

/**
 * Shown instead of the add-baby page to an account without VIP: adding a baby needs VIP, and
 * the button opens the VIP page.
 */
public class AddBabyDialog extends NoticeDialog {
    public AddBabyDialog(@NonNull Context context) {
        super(context, "添加宝宝需要开通会员", "开通会员后即可添加宝宝，记录宝宝的成长和饮食", "去开通");
    }

    @Override
    void onButton() {
        UniAppUtil.gotoPath(UniAppUtil.PATH.MY_VIP, getContext(), null, null);
        dismiss();
    }
}
