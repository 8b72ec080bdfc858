/*
 * Wraps one int, which ShoppingFragment fills with the delete dialog's chosen position.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

public class ShopDelPostData {//传给后台的数据
    public int type;

    public ShopDelPostData(int type) {
        this.type = type;
    }
}
