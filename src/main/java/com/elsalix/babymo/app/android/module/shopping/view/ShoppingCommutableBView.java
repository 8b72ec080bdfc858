/*
 * Binds one replacement-material choice into a list row, showing its name and a radio button. The
 * button's state comes from the check flag fixed at construction. Nothing here changes check when
 * the button is tapped, so the row only reflects the value it was built with.
 */
package com.elsalix.babymo.app.android.module.shopping.view;

import android.widget.RadioButton;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.shopping.data.ShopListData;
import com.elsalix.babymo.app.android.util.AdapterUtil;

public class ShoppingCommutableBView implements BaseQuickEntity {
    public ShoppingCommutableBView(boolean check,ShopListData.DataBean.ListBean.MaterialBean materialBean) {
        this.materialBean = materialBean;
        this.check = check;
    }

    ShopListData.DataBean.ListBean.MaterialBean materialBean;
    boolean check = false;

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_SHOPPING_REPLACE_LIST.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        baseViewHolder.setText(R.id.title, materialBean.name);
        RadioButton radioButton = baseViewHolder.findView(R.id.radio);
        // The radio state is set on every bind because a recycled holder can still show the state
        // of the entry it displayed before.
        radioButton.setChecked(check);
    }
}
