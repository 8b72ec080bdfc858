package com.elsalix.babymo.app.android.module.view.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Says where the exported file was saved: the path it is given.
 */
public class DownLoadConfirmDialog extends NoticeDialog {
    public DownLoadConfirmDialog(@NonNull Context context, String path) {
        super(context, "导出成功", "文件已保存到：\n" + path, "知道了");
    }
}
