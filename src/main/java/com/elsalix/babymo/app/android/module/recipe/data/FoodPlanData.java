/*
 * Response envelope listing planned meals. Each entry ties a baby, a plan date and a meal slot to
 * one food and the materials it uses. FoodTodayListBView hands the whole object to its pager and
 * treats a null or empty data list as no plan.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FoodPlanData implements Serializable  {

    public Integer code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {

        /**
         * Gson reads this from the capitalized key Meal. Without the annotation it would look for
         * the key meal and leave this field null.
         */
        @SerializedName("Meal")
        public MealBean meal;
        public Integer mealId;
        public Integer babyId;
        public String createdAt;
        public String planDate;
        public Integer num;
        public Integer reminder;
        /**
         * Same mapping as Meal: the food object arrives under the capitalized key Food.
         */
        @SerializedName("Food")
        public FoodBean food;
        public Integer id;
        public Integer foodId;
        public List<MaterialBean> material;

        public static class MealBean {

            public Integer stageId;
            public String timeBucket;
            public String updatedAt;
            public String sign;
            public String alarmClock;
            public String createdAt;
            public Integer id;
            public String desc;
        }

        public static class FoodBean {

            public Boolean status;
            public Boolean isCollect;
            public Integer id;
            public String name;
            public String cover;
            public String step;
            public Integer stageId;
            public Integer foodTypeId;
            public String updatedAt;
            public String createdAt;
            public String link;
        }

        public static class MaterialBean {

            public Integer quantity;
            public String updatedAt;
            public String name;
            public Integer typeId;
            public Integer id;
            public String unit;
            public String createdAt;
            public Integer status;
        }
    }
}
