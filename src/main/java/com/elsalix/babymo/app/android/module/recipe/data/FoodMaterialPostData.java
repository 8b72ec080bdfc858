/*
 * Request body asking for a baby's materials between a start and an end date given as strings.
 * equals and hashCode cover all three fields, so two requests with the same baby and range compare
 * equal.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;
import java.util.Objects;

public class FoodMaterialPostData implements Serializable {

    public Integer babyId;

    public String endDate;

    public String staDate;

    /**
     * Arguments come as start then end, although the fields are declared end first. A caller
     * passing (id, "a", "b") gets staDate "a" and endDate "b".
     */
    public FoodMaterialPostData(Integer babyId, String staDate, String endDate) {
        this.babyId = babyId;
        this.endDate = endDate;
        this.staDate = staDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FoodMaterialPostData that = (FoodMaterialPostData) o;
        return Objects.equals(babyId, that.babyId) && Objects.equals(endDate, that.endDate) && Objects.equals(staDate, that.staDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(babyId, endDate, staDate);
    }
}
