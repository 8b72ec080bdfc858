/*
 * Response envelope for a paged food search. data holds paging counters and a list of food
 * entries; each entry embeds its food type and its stage, and the stage in turn embeds a question
 * list. Only the outer class implements Serializable; the nested classes are plain field holders.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;
import java.util.List;

public class FoodListData implements Serializable {

    public int code;
    public DataDTO data;
    public String msg;


    public static class DataDTO {

        public int total;
        public int page;
        public int pageSize;
        public List<ListDTO> list;

        /**
         * One food entry. FoodListBView reads its cover, name and id to draw a card and to build
         * the detail-page parameters.
         */
        public static class ListDTO {

            public int id;
            public int foodTypeId;
            public String name;
            public String cover;
            public String link;
            /**
             * status is a boolean here, while the nested food type and stage declare status as
             * int, so the two cannot be compared directly.
             */
            public boolean status;
            public boolean isCollect;
            public String step;
            public int stageId;
            public String createdAt;
            public String updatedAt;
            public FoodTypeDTO foodType;
            public StageDTO stage;

            public static class FoodTypeDTO {

                public int status;
                public String updatedAt;
                public int id;
                public String title;
                public String createdAt;
                public String icon;
            }

            public static class StageDTO {

                public int staDays;
                public String createdAt;
                public String target;
                public String title;
                public String desc;
                public String updatedAt;
                public int days;
                public int endDays;
                public int id;
                public int status;
                public String moa;
                /**
                 * foodCount is typed as a String, not a number, so any arithmetic on it needs a
                 * parse first.
                 */
                public String foodCount;
                public List<QuestionsDTO> questions;

                public static class QuestionsDTO {

                    public int sort;
                    public String content;
                }
            }
        }
    }
}
