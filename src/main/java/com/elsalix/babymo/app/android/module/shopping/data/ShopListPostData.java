/*
 * Paging request for the shopping list, starting at page 1 with 20 entries per page.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

import java.util.Objects;

public class ShopListPostData {
    public Integer page = 1;
    public Integer pageSize = 20;
    /**
     * Being transient keeps this flag out of the request JSON. ShoppingFragment reads it from
     * ShopModel.shopListPostData to stop load-more.
     */
    public transient boolean isNoMoreData;

    /**
     * Two requests are equal when page and pageSize match, whatever isNoMoreData says. hashCode
     * uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShopListPostData that = (ShopListPostData) o;
        return Objects.equals(page, that.page) && Objects.equals(pageSize, that.pageSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(page, pageSize);
    }
}
