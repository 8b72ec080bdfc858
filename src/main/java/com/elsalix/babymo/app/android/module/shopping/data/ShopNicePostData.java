/*
 * Request for recommended goods, with the same defaults of page 1 and 20 per page.
 * ShoppingFragment always sends a fresh one.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

import java.util.Objects;

public class ShopNicePostData {
    public Integer page = 1;
    public Integer pageSize = 20;
    /**
     * Being transient keeps this flag out of the request JSON. equals and hashCode also ignore it.
     */
    public transient boolean isNoMoreData;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShopNicePostData that = (ShopNicePostData) o;
        return Objects.equals(page, that.page) && Objects.equals(pageSize, that.pageSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(page, pageSize);
    }
}
