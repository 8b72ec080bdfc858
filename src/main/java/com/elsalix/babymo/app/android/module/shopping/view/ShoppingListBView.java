/*
 * Binds one shopping-list entry: dish image and name, a quantity stepper, and a foldable nested
 * list of its ingredients, each bound by ShoppingFoodListBView. Each stepper tap reads the current
 * number back from the TextView, adjusts it, and sends the new value with the entry id to
 * ShopModel.setShopNum. The nested adapter lives on the entity, so it is reused across binds. The
 * RecyclerView reference is taken from the holder again on every bind.
 */
package com.elsalix.babymo.app.android.module.shopping.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ScreenUtil;
import com.lib.util.image.RoundedCornersTransform;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.shopping.ShopModel;
import com.elsalix.babymo.app.android.module.shopping.data.ShopListData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopNumPostData;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.MyImageUtil;

import java.util.ArrayList;

public class ShoppingListBView implements BaseQuickEntity {
    public ShoppingListBView(ShopListData.DataBean.ListBean listBean) {
        this.listBean = listBean;
    }

    ShopListData.DataBean.ListBean listBean;
    /**
     * The nested adapter for this entry's ingredients, created on the first bind and kept for
     * later ones.
     */
    BaseQuickAdapter foodAdapter;
    /**
     * The RecyclerView this entity was last bound into; the fold listener reads this field when
     * clicked, so it toggles whichever view the field holds at that moment.
     */
    BaseRecyclerView foodRecycler;

    @Override
    public int getItemType() {
        return AdapterUtil.TYPE.BABY_SHOPPING_LIST.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        ImageView imageView = baseViewHolder.findView(R.id.image);
        BaseRequestOptions options = MyImageUtil.getDefaultConfig().transform(new RoundedCornersTransform(adapter.getCtx(), ScreenUtil.dip2px(adapter.getCtx(), 10))
        );
        // With no food object, the image loads from a transparent colour resource and the title is
        // cleared, so a recycled holder shows nothing left over from another entry.
        if (listBean.food != null) {
            Glide.with(imageView)
                    .load(listBean.food.cover)
                    .apply(options)
                    .into(imageView);
            baseViewHolder.setText(R.id.title, listBean.food.name);
        } else {
            Glide.with(imageView)
                    .load(R.color.transparent)
                    .apply(options)
                    .into(imageView);
            baseViewHolder.setText(R.id.title, "");
        }
        TextView number = baseViewHolder.findView(R.id.num);
        number.setText(String.valueOf(listBean.num));
        baseViewHolder.findView(R.id.subtract).setOnClickListener(v -> {
            // The count is parsed from the displayed text rather than listBean.num, so repeated
            // taps build on each other, and listBean.num itself is not updated. For example, at 1
            // a subtract gives max(1, 0) = 1, so the shown value never drops below 1 and 1 is sent
            // again.
            int num = Integer.valueOf(number.getText().toString());
            number.setText(String.valueOf(Math.max(1, num - 1)));
            ShopModel.setShopNum(new ShopNumPostData(Integer
                    .valueOf(number.getText()
                            .toString()), listBean.id));
        });
        baseViewHolder.findView(R.id.add).setOnClickListener(v -> {
            int num = Integer.valueOf(number.getText().toString());
            // Adding uses the same parse-and-send path; for example, from 3 the row shows 4 and
            // sends 4 with the entry id.
            number.setText(String.valueOf(Math.max(1, num + 1)));
            ShopModel.setShopNum(new ShopNumPostData(Integer
                    .valueOf(number.getText()
                            .toString()), listBean.id));
        });
        foodRecycler = baseViewHolder.findView(R.id.foodRecycler);
        // The adapter is made once per entity. The layout manager and setAdapter are set on every
        // bind because this holder's RecyclerView may have shown another entity or none.
        if (foodAdapter == null) {
            foodAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_SHOPPING_FOOD_LIST);
        }
        foodRecycler.setLayoutManager(new LinearLayoutManager(adapter.getCtx()));
        foodRecycler.setAdapter(foodAdapter);
        // A new list of row entities is built on every bind, one per material and in the same
        // order; a null material list gives an empty nested list.
        ArrayList<ShoppingFoodListBView> list = new ArrayList<>();
        if (listBean.material != null) {
            for (ShopListData.DataBean.ListBean.MaterialBean materialBean : listBean.material) {
                list.add(new ShoppingFoodListBView(listBean,materialBean));
            }
        }
        foodAdapter.setList(list);
        baseViewHolder.findView(R.id.fold).setOnClickListener(v -> {
            // This only flips visibility; the fold state is not stored on the entity, so after a
            // rebind the list keeps whatever visibility the recycled view already had.
            foodRecycler.setVisibility(foodRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
    }
}
