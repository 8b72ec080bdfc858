/*
 * Adapter row that shows one food from a search result as an image and a title and, when tapped,
 * opens the food detail page through UniAppUtil. The adapter chooses the layout from getItemType
 * and then calls convert with a bound holder. convert binds views afresh on each call, so the row
 * itself keeps only the food and the baby it was built with.
 */
package com.elsalix.babymo.app.android.module.recipe.view;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ArrayUtil;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.login.data.AccountData;
import com.elsalix.babymo.app.android.module.recipe.data.FoodListData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.MyImageUtil;

public class FoodListBView implements BaseQuickEntity {

    FoodListData.DataDTO.ListDTO data;

    public AccountData.DataDTO.UserDTO.BabyDTO babyDTO;

    public FoodListBView(FoodListData.DataDTO.ListDTO data, AccountData.DataDTO.UserDTO.BabyDTO babyDTO) {
        this.data = data;
        this.babyDTO = babyDTO;
    }

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_RECIPE_FOOD_LIST.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder helper) {
        TextView titleFV = helper.findView(R.id.title);
        ImageView imageFV = helper.findView(R.id.image);
        // Glide ties the load to the image view, so a recycled holder's new load replaces the
        // previous one for that view.
        Glide.with(imageFV).load(data.cover).apply(MyImageUtil.getDefaultConfig()).into(imageFV);
        titleFV.setText(data.name);
        View root = helper.getView(R.id.root);
        root.setOnClickListener((v) -> {
            // Both ids are sent as strings. With no baby the babyId value is an empty string, so
            // food 12 without a baby sends foodId "12" and babyId "".
            UniAppUtil.gotoPath(UniAppUtil.PATH.FOOD_DETAIL, adapter.getCtx(), null, ArrayUtil.mapOf(new Pair<>("foodId", String.valueOf(data.id)), new Pair<>("babyId", String.valueOf( babyDTO != null? babyDTO.id:""))));
        });

    }
}
