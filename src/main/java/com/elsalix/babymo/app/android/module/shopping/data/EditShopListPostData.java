/*
 * Carries a material id, a shopping-list id and an int status, all supplied through the single
 * constructor.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

public class EditShopListPostData {
    public int materialId;
    public int shoplistId;
    public int status;

    public EditShopListPostData(int materialId, int shoplistId, int status) {
        this.materialId = materialId;
        this.shoplistId = shoplistId;
        this.status = status;
    }
}
