/*
 * Response envelope for a single food material: quantity and unit, an allergy flag, a format
 * object and a list of interchangeable entries. Its shape matches MaterialListData field for
 * field. The two innermost classes declare no fields, so they carry no content.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;
import java.util.List;

public class FoodMaterialData implements Serializable  {

    public Integer code;
    public String msg;
    public DataBean data;


    public static class DataBean {

        public Integer status;
        public String createdAt;
        /**
         * quantity is a String here, while AllergyData and FoodPlanData type a material's quantity
         * as int or Integer.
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
