/*
 * Binds one recommended-product entry into a list row. It loads the entry's image with rounded
 * corners and shows its name. Tapping the row opens the product detail page for the entry's id.
 * The entity keeps the DTO it was built with and reads it again on every bind.
 */
package com.elsalix.babymo.app.android.module.shopping.view;

import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lib.util.ArrayUtil;
import com.lib.util.ScreenUtil;
import com.lib.util.image.RoundedCornersTransform;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseQuickEntity;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.shopping.data.ShopNiceData;
import com.elsalix.babymo.app.android.uniapp.UniAppUtil;
import com.elsalix.babymo.app.android.util.AdapterUtil;
import com.elsalix.babymo.app.android.util.MyImageUtil;

public class ShoppingBottomBView implements BaseQuickEntity {
    public ShoppingBottomBView(ShopNiceData.DataDTO.ListDTO listBean) {
        this.listBean = listBean;
    }

    public ShopNiceData.DataDTO.ListDTO listBean;

    @Override
    public int getItemType() {
        // The row type is the enum's ordinal, so reordering the constants in AdapterUtil.TYPE
        // changes the value returned here.
        return AdapterUtil.TYPE.BABY_SHOPPING_LIST_BOTTOM.ordinal();
    }

    @Override
    public void convert(BaseQuickAdapter adapter, BaseViewHolder baseViewHolder) {
        ImageView imageView = baseViewHolder.findView(R.id.image);
        // The 10 dp corner radius is converted to pixels with the adapter's context, so the
        // rounding looks the same on screens of any density.
        BaseRequestOptions options = MyImageUtil.getDefaultConfig().transform(new RoundedCornersTransform(adapter.getCtx(), ScreenUtil.dip2px(adapter.getCtx(), 10))
        );
        Glide.with(imageView)
                .load(listBean.image)
                .apply(options)
                .into(imageView);
        baseViewHolder.setText(R.id.title, listBean.name);
        baseViewHolder.getView(R.id.root).setOnClickListener(v -> {
            // The id goes as a string under the key "id" in a one-entry map, with null passed as
            // the third argument.
            UniAppUtil.gotoPath(UniAppUtil.PATH.PRODUCT_DETAIL, v.getContext(),null, ArrayUtil.mapOf(new Pair<>("id", String.valueOf(listBean.iD))));
        });
    }
}
