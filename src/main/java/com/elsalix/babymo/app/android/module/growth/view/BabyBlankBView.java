/*
 * Adapter entry of the blank growth-list type whose bind does nothing, so the row shows only its
 * layout.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.util.AdapterUtil;

public class BabyBlankBView implements BaseQuickEntity {
    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_GROWTH_LIST_BLANK.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
    }
}
