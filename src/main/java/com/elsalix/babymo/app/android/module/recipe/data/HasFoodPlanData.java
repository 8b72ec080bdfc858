/*
 * Response envelope whose payload holds an id and a boolean saying whether a plan exists.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;

public class HasFoodPlanData implements Serializable  {

    public int code;
    public DataDTO data;
    public String msg;


    public static class DataDTO {

        public int id;
        public boolean isHasPlan;
    }
}
