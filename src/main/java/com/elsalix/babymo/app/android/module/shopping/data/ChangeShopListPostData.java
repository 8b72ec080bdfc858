/*
 * Request body of three int ids and an int status, all set by its only constructor.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

public class ChangeShopListPostData {//传给后台的数据
    public int materialId;
    public int oldMaterialId;
    public int shoplistId;
    public int status;

    public ChangeShopListPostData(int materialId, int oldMaterialId, int shoplistId, int status) {
        this.materialId = materialId;
        this.oldMaterialId = oldMaterialId;
        this.shoplistId = shoplistId;
        this.status = status;
    }
}
