/*
 * Binds one feeding stage as a collapsible row, and the stage rows behave as an accordion: opening
 * one closes every other bound stage row in the adapter. setSelect(true) collapses a row (fold
 * unselected, both descriptions hidden) and setSelect(false) expands it. The row whose id matches
 * the baby's stageId is opened when it is bound.
 */
package com.elsalix.babymo.app.android.module.recipe.view;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.recipe.data.StageListData;
import com.elsalix.babymo.app.android.util.AdapterUtil;

public class StageListBView implements BaseQuickEntity {
    StageListData.DataDTO dataDTO;

    /**
     * Set on each convert so that other rows' click handlers can collapse this row through
     * setSelect; null until the first bind, which setSelect checks.
     */
    TextView title;
    TextView title2;
    TextView desc;
    TextView desc2;
    View fold;

    public StageListBView(StageListData.DataDTO dto) {
        this.dataDTO = dto;
    }

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_RECIPE_STAGE_LIST.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        AccountData.DataDTO.UserDTO.BabyDTO babyDTO = adapter.getParam("bean", AccountData.DataDTO.UserDTO.BabyDTO.class);

        fold = baseViewHolder.findView(R.id.fold);
        title = baseViewHolder.findView(R.id.title);
        title2 = baseViewHolder.findView(R.id.title2);
        desc = baseViewHolder.findView(R.id.desc);
        desc2 = baseViewHolder.findView(R.id.desc2);

        fold.setSelected(true);
        title.setText(dataDTO.title);
        title2.setText(String.format("(%s)", dataDTO.moa));
        desc.setText(dataDTO.foodCount);
        desc2.setText(dataDTO.target);

        fold.setOnClickListener(v -> {
            boolean select = fold.isSelected();

            for (BaseQuickEntity item : adapter.getData()) {
                if (item instanceof StageListBView){
                    ((StageListBView)item).setSelect(true);
                }
            }

            // An open row has fold selected, so select is true: the loop closes all rows and
            // setSelect(true) keeps this one closed. A closed row gets setSelect(false) and opens.
            setSelect(select);

            adapter.getRecyclerView().scrollToPosition(adapter.getData().indexOf(this));
        });

        // The matching row is clicked while fold is still selected, so the click closes every row;
        // the final setSelect(fold.isSelected()) then flips this row open, while a non-matching
        // row flips from selected to closed.
        if (babyDTO != null){
            if (dataDTO.id == babyDTO.stageId){
                fold.performClick();
            }
        }

        setSelect(fold.isSelected());
    }

    public void setSelect(boolean select){
        if (fold != null){
            fold.setSelected(!select);
            desc.setVisibility(select ? View.GONE : View.VISIBLE);
            desc2.setVisibility(!select ? View.VISIBLE : View.GONE);
        }
    }
}
