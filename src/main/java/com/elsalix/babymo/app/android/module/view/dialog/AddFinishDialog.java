/*
 * Confirms that a baby was added and invites recording its first growth entry; the button just
 * closes it.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Tells that the baby was added.
 */
public class AddFinishDialog extends NoticeDialog {
    public AddFinishDialog(@NonNull Context context) {
        super(context, "宝宝添加成功", "快来记录宝宝的第一条成长动态吧", "好的");
    }
}
