/*
 * Binds one ingredient line of a shopping-list entry: name, quantity and unit, a bought checkbox,
 * and a delete button. When replacements exist, tapping the row opens the replacement screen. The
 * material and its parent entry reach FoodReplaceActivity through static fields on ShopModel
 * rather than through the Intent. Toggling the checkbox restyles the row through onCheck. It sends
 * an edit request only when the new state differs from the stored status.
 */
package com.elsalix.babymo.app.android.module.shopping.view;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.shopping.FoodReplaceActivity;
import com.elsalix.babymo.app.android.module.shopping.ShopModel;
import com.elsalix.babymo.app.android.module.shopping.data.ChangeShopListPostData;
import com.elsalix.babymo.app.android.module.shopping.data.DeleteShopMaterialPostData;
import com.elsalix.babymo.app.android.module.shopping.data.EditShopListPostData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopListData;
import com.elsalix.babymo.app.android.util.AdapterUtil;

public class ShoppingFoodListBView implements BaseQuickEntity {
    public ShoppingFoodListBView(ShopListData.DataBean.ListBean bean, ShopListData.DataBean.ListBean.MaterialBean materialBean) {
        this.materialBean = materialBean;
        this.bean = bean;
    }

    /**
     * The material shown in this row; its status is updated in place when the checkbox toggles,
     * and any value above 0 counts as checked.
     */
    ShopListData.DataBean.ListBean.MaterialBean materialBean;
    /**
     * The parent shopping-list entry, whose id goes into every request built here.
     */
    ShopListData.DataBean.ListBean bean;

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_SHOPPING_FOOD_LIST.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        TextView foodTitle = baseViewHolder.findView(R.id.foodTitle);
        TextView foodNumber = baseViewHolder.findView(R.id.foodNumber);
        TextView foodUnit = baseViewHolder.findView(R.id.foodUnit);
        CheckBox checkBox = baseViewHolder.findView(R.id.checkBox);
        baseViewHolder.setText(R.id.foodTitle, materialBean.name);
        baseViewHolder.setText(R.id.foodNumber, String.valueOf(materialBean.quantity));
        baseViewHolder.setText(R.id.foodUnit, materialBean.unit);
        // A null replacement list and an empty one are handled the same way: the arrow is hidden,
        // and an empty click listener replaces any listener left from an earlier bind of this
        // recycled holder.
        if (materialBean.commutable == null || materialBean.commutable.size() == 0) {
            baseViewHolder.findView(R.id.arrow).setVisibility(View.GONE);
            baseViewHolder.findView(R.id.root).setOnClickListener(v -> {

            });
        } else {
            baseViewHolder.findView(R.id.arrow).setVisibility(View.VISIBLE);
            baseViewHolder.findView(R.id.root).setOnClickListener(v -> {
                //普通的跳转页面
                ShopModel.replaceMaterialBean = materialBean;
                ShopModel.replaceBean = bean;
                Intent intent = new Intent(adapter.getCtx(), FoodReplaceActivity.class);
                adapter.getCtx().startActivity(intent);
            });
        }
        baseViewHolder.findView(R.id.foodDel).setOnClickListener(v -> {
            // The change request uses the material id in both id positions, along with its current
            // status, and is sent before the delete request.
            ShopModel.changeShopList(new ChangeShopListPostData(materialBean.id, materialBean.id, bean.id, materialBean.status));
            ShopModel.delShopListForMaterial(new DeleteShopMaterialPostData(materialBean.id, bean.id));
        });
        // The listener is set before the setChecked call below, so that first call also styles the
        // row through onCheck; the status check then stops it from sending a request. Setting the
        // listener first also replaces one left by an earlier bind, which would otherwise fire for
        // this row's state.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCheck(baseViewHolder, isChecked);
            // XOR is true only when the stored state and the new state disagree. With status 2 and
            // isChecked true, true^true is false, so nothing is sent and status stays 2. With
            // status 0 and isChecked true, the result is true, status becomes 1, and the edit is
            // sent.
            if ((materialBean.status > 0) ^ isChecked) {
                materialBean.status = isChecked ? 1 : 0;
                ShopModel.editShopListForMaterial(new EditShopListPostData(materialBean.id, bean.id, materialBean.status));
            }
        });
        checkBox.setChecked(materialBean.status > 0);

    }

    /**
     * It looks the views up again from the holder, so the checkbox listener can call it with only
     * the holder and the new state.
     */
    public void onCheck(BaseViewHolder baseViewHolder, boolean isCheck) {
        TextView foodTitle = baseViewHolder.findView(R.id.foodTitle);
        TextView foodNumber = baseViewHolder.findView(R.id.foodNumber);
        TextView foodUnit = baseViewHolder.findView(R.id.foodUnit);
        CheckBox checkBox = baseViewHolder.findView(R.id.checkBox);
        View line = baseViewHolder.findView(R.id.line2);
        if (isCheck) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
        // Checked rows use light grey and unchecked rows black, and the same colour goes to all
        // three text views.
        int color = Color.parseColor(isCheck ? "#BEBEBE" : "#000000");
        foodTitle.setTextColor(color);
        foodNumber.setTextColor(color);
        foodUnit.setTextColor(color);
    }
}
