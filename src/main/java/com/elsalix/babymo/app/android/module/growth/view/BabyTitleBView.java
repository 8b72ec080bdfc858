/*
 * Header row of the growth list. It shows the selected baby's name or, when none is selected, one
 * of two fixed titles chosen by whether the account has any babies. Its right side opens the group
 * page. setSelectBaby may be called before or after binding, because setTitle does nothing until
 * convert has captured the title view.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;

public class BabyTitleBView implements BaseQuickEntity {


    /**
     * Title view from the latest bind; null before the first convert.
     */
    TextView title;

    public AccountData.DataDTO.UserDTO.BabyDTO babyDTO;

    public void setSelectBaby(AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        this.babyDTO = babyDTO;
        setTitle();
    }

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_TITLE.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        title = baseViewHolder.findView(R.id.title);
        View rightLayout = baseViewHolder.findView(R.id.rightLayout);
        setTitle();
        rightLayout.setOnClickListener(v -> {
            UniAppUtil.gotoPath(UniAppUtil.PATH.GROUP_GROUP, adapter.getCtx(), null, null);
        });
    }

    /**
     * A selected baby's name wins. Otherwise a baby count above zero picks the "my babies" title
     * and zero picks the diary title.
     */
    private void setTitle() {
        if (title != null) {
            if (babyDTO == null) {
                int babyCount = LoginModel.getBabyCount();
                if (babyCount > 0) {
                    title.setText("我的宝宝们");
                } else {
                    title.setText("宝宝日记");
                }
            } else {
                title.setText(babyDTO.name);
            }
        }

    }
}
