/*
 * Gson model of the shopping-list response: a code, a msg and a DataBean with paging counters and
 * a list of ListBean entries. Each entry ties a food record, its materials and a count together.
 * Every class is Serializable, and the boxed types leave missing keys as null, which
 * ShoppingFragment checks level by level.
 */
package com.elsalix.babymo.app.android.module.shopping.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShopListData implements Serializable {

    public Integer code;
    public DataBean data;
    public String msg;

    public static class DataBean implements Serializable {

        public Integer page;
        public Integer pageSize;
        public Integer total;
        /**
         * ShoppingFragment treats a null list and an empty list differently. An empty list shows
         * the empty-list prompt, while a null list keeps the adapter's current items.
         */
        public List<ListBean> list;

        public static class ListBean implements Serializable {

            public String createdAt;
            /**
             * The JSON key is the capitalised "Food". Without this mapping, Gson would leave food
             * null.
             */
            @SerializedName("Food")
            public FoodBean food;
            public Integer foodId;
            public Integer id;
            public Integer status;
            public String updatedAt;
            public Integer userId;
            public List<MaterialBean> material;
            public Integer num;

            public static class FoodBean implements Serializable {

                public String cover;
                public String createdAt;
                public Integer foodTypeId;
                public Integer id;
                public Boolean isCollect;
                public String link;
                public String name;
                public Boolean status;
                public String step;
                public String updatedAt;
                public Integer stageId;
            }

            public static class MaterialBean implements Serializable {

                public String createdAt;
                public Integer id;
                public String name;
                public Integer quantity;
                public Integer status;
                public Integer typeId;
                public String unit;
                public String updatedAt;
                /**
                 * Holds further MaterialBean records, so the type nests within itself to whatever
                 * depth the JSON has.
                 */
                public List<MaterialBean> commutable;
            }
        }
    }
}
