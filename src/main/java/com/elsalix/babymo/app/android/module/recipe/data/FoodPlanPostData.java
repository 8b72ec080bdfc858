/*
 * Request body asking for a baby's plan between a start and an end plan date given as strings.
 * equals and hashCode cover all three fields.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;
import java.util.Objects;

public class FoodPlanPostData implements Serializable {

    public Integer babyId;

    public String endPlanDate;

    public String staPlanDate;

    /**
     * Parameters are named staDate and endDate but are stored in staPlanDate and endPlanDate.
     * Start comes before end in the argument list.
     */
    public FoodPlanPostData(Integer babyId, String staDate, String endDate) {
        this.babyId = babyId;
        this.endPlanDate = endDate;
        this.staPlanDate = staDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FoodPlanPostData that = (FoodPlanPostData) o;
        return Objects.equals(babyId, that.babyId) && Objects.equals(endPlanDate, that.endPlanDate) && Objects.equals(staPlanDate, that.staPlanDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(babyId, endPlanDate, staPlanDate);
    }
}
