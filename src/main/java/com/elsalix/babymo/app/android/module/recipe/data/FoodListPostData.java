/*
 * Request body for a paged food search. equals and hashCode look only at the filter fields (baby,
 * food type, keyword, stage). Two queries that differ only in page, pageSize or the no-more-data
 * flag therefore count as the same search.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import android.text.TextUtils;

import com.lib.util.StringUtil;

import java.io.Serializable;
import java.util.Objects;

public class FoodListPostData implements Serializable {

    public Integer foodTypeId;

    public String keyword;

    public Integer stageId;

    /**
     * transient keeps this flag out of Java serialization. Together with its absence from equals
     * and hashCode, this makes it client-side paging state only.
     */
    public transient boolean isNoMoreData;

    public Integer babyId;

    /**
     * Paging starts at page 1 with 20 rows per page unless the caller overwrites these.
     */
    public Integer page = 1;

    public Integer pageSize = 20;

    public FoodListPostData(Integer babyId, Integer foodTypeId, String keyword, Integer stageId) {

        this.foodTypeId = foodTypeId;
        this.keyword = keyword;
        this.stageId = stageId;
        this.babyId = babyId;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FoodListPostData that = (FoodListPostData) o;
        return Objects.equals(babyId, that.babyId) && Objects.equals(foodTypeId, that.foodTypeId) && StringUtil.isEqualString(keyword, that.keyword) && Objects.equals(stageId, that.stageId);
    }

    @Override
    public int hashCode() {
        // A null keyword and an empty one hash alike, because both are mapped to an empty string
        // before hashing. The filter-field hash and the keyword hash are added together.
        return Objects.hash(foodTypeId, stageId, babyId) + Objects.hash(TextUtils.isEmpty(keyword) ? "" : keyword);
    }
}
