/*
 * Filter bar row of the growth list; it publishes its state through LiveData: labels carries the
 * comma-joined ids of the chosen labels, and onlyPhoto carries the layout mode. The sort button
 * rebuilds labelDTOSet from the fragment's label data and opens GrowthFilterDialog. The dialog's
 * callback stores the chosen ids, publishes them and refreshes the chips. Tapping a chip deselects
 * that label and removes its id from the same string. setGrowthSubFragment must come before a sort
 * tap, since the dialog reads the fragment's growthData.
 */
package com.elsalix.babymo.app.android.module.growth.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import androidx.lifecycle.MutableLiveData;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.growth.GrowthSubFragment;
import com.elsalix.babymo.app.android.module.growth.data.LabelData;
import com.elsalix.babymo.app.android.module.login.LoginModel;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.view.FilterHorGroup;
import com.elsalix.babymo.app.android.module.view.dialog.GrowthFilterDialog;
import com.elsalix.babymo.app.android.util.AdapterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

public class BabyTitleFilterBView implements BaseQuickEntity {


    public MutableLiveData<String> filter = new MutableLiveData<>();
    public MutableLiveData<String> labels = new MutableLiveData<>();

    //一开始全部是空的，由外部进行注入数据
    public LinkedHashSet<LabelData.DataDTO> labelDTOSet = new LinkedHashSet<>();

    private FilterHorGroup filterHorGroup;


    /**
     * Comma-separated ids of the selected labels, as last returned by the dialog. For example,
     * removing the chip for 7 from "3,7,9" leaves "3,9".
     */
    public String text;

    private GrowthSubFragment growthSubFragment;

    //是否只看图
    public MutableLiveData<Boolean> onlyPhoto = new MutableLiveData<>(false);


    /**
     * Switching fragment clears the published labels and the chip views, though text and
     * labelDTOSet keep their old contents until the next dialog use.
     */
    public void setGrowthSubFragment(GrowthSubFragment growthSubFragment) {
        this.growthSubFragment = growthSubFragment;
        labels.setValue(null);


        //这里需要去处理一下标签
        if (filterHorGroup != null) {
            filterHorGroup.linearLayout.removeAllViews();
        }
    }

    /**
     * Refills the set from scratch each time, keeping server order and skipping labels with an
     * empty name; the set drops any entry equal to one already added.
     */
    public void initList() {
        labelDTOSet.clear();
        if (growthSubFragment != null && growthSubFragment.growthData != null && growthSubFragment.growthData.labelData != null && growthSubFragment.growthData.labelData.data != null)
            for (LabelData.DataDTO labelDTO : growthSubFragment.growthData.labelData.data) {
                if (!TextUtils.isEmpty(labelDTO.labelName))
                    labelDTOSet.add(labelDTO);
            }
    }

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_TITLE_FILTER.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        filterHorGroup = baseViewHolder.findView(R.id.horGroup);
        filterHorGroup.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A set has no index, so the tapped position is matched by walking it in insertion
                // order, the same order setLabelData received.
                int index = 0;
                for (LabelData.DataDTO labelDTO : labelDTOSet) {
                    if (index == position) {
                        // The flag is cleared on the shared label object, which initList re-adds
                        // later, so the dialog next sees the label as unchecked.
                        labelDTO.isSelect = false;
                        // Split and rejoin: removing the only id, as in "3", leaves an empty
                        // string that is still published.
                        ArrayList<String> ids = new ArrayList<>(Arrays.asList(text.split(",")));
                        ids.remove(String.valueOf(labelDTO.id));
                        text = TextUtils.join(",", ids);
                        labels.setValue(text);
                        break;
                    }
                    index++;
                }
            }
        });

        baseViewHolder.findView(R.id.sort).setOnClickListener(v -> {
            //弹出弹框
            initList();
            GrowthFilterDialog growthFilterDialog = new GrowthFilterDialog(growthSubFragment.growthData, adapter.getCtx(), labelDTOSet, text -> {
                this.text = text;
                labels.setValue(text);
                filterHorGroup.setLabelData(labelDTOSet);
            });

            growthFilterDialog.show();
        });

        View mode = baseViewHolder.findView(R.id.filter);

        mode.setOnClickListener(v -> setMode(true, mode));

        // On bind, the mode only syncs the button's selected state from the saved settings,
        // without toggling.
        setMode(false, mode);

    }

    /**
     * onlyPhoto is first published from the view's current state, so without stored settings it
     * simply mirrors the button. With settings, a click flips postLayout between 0 and 1 and saves
     * it; for example, 0 becomes 1, the button becomes selected and onlyPhoto becomes true.
     */
    private void setMode(boolean click, View mode) {
        AccountData accountData = LoginModel.getAccountDataMutableLiveData().getValue();
        onlyPhoto.setValue(mode.isSelected());
        if (accountData != null && accountData.data.user != null && accountData.data.user.sets != null) {

            if (click) {
                accountData.data.user.sets.postLayout = accountData.data.user.sets.postLayout == 1 ? 0 : 1;
                LoginModel.saveUserSets(accountData);
            }

            mode.setSelected(accountData.data.user.sets.postLayout == 1);
            onlyPhoto.setValue(mode.isSelected());
        }


    }
}
