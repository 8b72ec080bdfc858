/*
 * Response envelope for a food material, shaped field for field like FoodMaterialData. The format
 * and interchangeable-entry classes declare no fields, so they carry no content.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;
import java.util.List;

public class MaterialListData implements Serializable  {

    public Integer code;
    public String msg;
    public DataBean data;


    public static class DataBean {

        public Integer status;
        public String createdAt;
        /**
         * quantity is a String here, unlike the numeric quantity in the plan and allergy material
         * types.
         */
        public String quantity;
        public FmtBean fmt;
        public Boolean isAllergy;
        public String name;
        public Integer id;
        public Integer typeId;
        public String unit;
        public String updatedAt;
        public List<CommutableBean> commutable;

        public static class FmtBean {
        }

        public static class CommutableBean {
        }
    }
}
