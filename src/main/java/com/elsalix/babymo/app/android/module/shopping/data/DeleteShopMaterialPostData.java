/*
 * Identifies one material within one shopping-list entry by two int ids, both fixed by the
 * constructor.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

public class DeleteShopMaterialPostData {//物料删除
    public int materialId;
    public int shoplistId;

    public DeleteShopMaterialPostData(int materialId, int shoplistId) {
        this.materialId = materialId;
        this.shoplistId = shoplistId;
    }
}
