package com.elsalix.babymo.app.android.module.shopping;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lib.view.BaseFragmentActivity;
import com.lib.view.BaseQuickAdapter;
import com.lib.view.BaseRecyclerView;
import com.elsalix.babymo.app.android.R;
import com.elsalix.babymo.app.android.module.shopping.data.ChangeShopListPostData;
import com.elsalix.babymo.app.android.module.shopping.data.ShopListData;
import com.elsalix.babymo.app.android.module.shopping.view.ShoppingCommutableBView;
import com.elsalix.babymo.app.android.util.AdapterUtil;

/**
 * Shows replacement choices for ShopModel.replaceMaterialBean. The replace fields must be set
 * before this opens, and they are cleared in onDestroy.
 */
public class FoodReplaceActivity extends BaseFragmentActivity {
    BaseQuickAdapter listAdapter;
    BaseRecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_replace);

        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });

        recyclerView = findViewById(R.id.listRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        listAdapter = new BaseQuickAdapter(AdapterUtil.TYPE.BABY_SHOPPING_REPLACE_LIST);
        recyclerView.setAdapter(listAdapter);
        // Clicks on a row's root are reported through the child-click callback below.
        listAdapter.addChildClickViewIds(R.id.root);

        listAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is the header built from replaceMaterialBean itself, so row n maps to
                // commutable index n - 1. Tapping the header only closes the screen.
                if (position > 0){
                    ShopModel.changeShopList(
                            new ChangeShopListPostData(
                                    ShopModel.replaceMaterialBean.commutable.get(position - 1).id,
                                    ShopModel.replaceMaterialBean.id,
                                    ShopModel.replaceBean.id,
                                    ShopModel.replaceBean.status
                            )
                    );
                }
                // The screen closes without waiting for the request. The outcome arrives through
                // ShopModel's LiveData.
                finish();
            }
        });
    }

    private void initData() {
        // If either value is missing the list stays empty, with no header row.
        if (ShopModel.replaceMaterialBean != null && ShopModel.replaceMaterialBean.commutable != null){
            listAdapter.addData(new ShoppingCommutableBView(true, ShopModel.replaceMaterialBean));
            for (ShopListData.DataBean.ListBean.MaterialBean item : ShopModel.replaceMaterialBean.commutable) {
                listAdapter.addData(new ShoppingCommutableBView(false, item));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // These shared statics are cleared so a later screen does not pick up this selection. A
        // rotation's recreated screen still needs them.
        if (!isChangingConfigurations()) {
            ShopModel.replaceBean = null;
            ShopModel.replaceMaterialBean = null;
        }

    }
}
