/*
 * Pairs a count with a shopping-list id. Both are boxed, so either may be null, and Gson leaves
 * null fields out of its output.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

public class ShopNumPostData {
    public Integer num;
    public Integer shoplistId;

    public ShopNumPostData(Integer num, Integer shoplistId) {

        this.num = num;
        this.shoplistId = shoplistId;
    }
}
