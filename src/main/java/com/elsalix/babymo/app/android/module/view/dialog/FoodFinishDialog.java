package com.elsalix.babymo.app.android.module.view.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Tells that the questionnaire is done. The caller also closes it after 3 s.
 */
public class FoodFinishDialog extends NoticeDialog {
    public FoodFinishDialog(@NonNull Context context) {
        super(context, "问卷已完成", "已根据宝宝的情况更新阶段和食谱", "好的");
    }
}
