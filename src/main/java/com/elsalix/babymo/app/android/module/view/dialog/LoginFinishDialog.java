/*
 * Welcomes a newly registered account and prompts adding a baby; its single button only closes the
 * notice.
 */
package com.elsalix.babymo.app.android.module.view.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Welcome shown to a new account.
 */
public class LoginFinishDialog extends NoticeDialog {
    public LoginFinishDialog(@NonNull Context context) {
        super(context, "欢迎加入", "注册成功，先来添加你的宝宝吧", "开始");
    }
}
