/*
 * Serializable holder for a food search: a keyword plus the selected food type and the selected
 * stage, each a nested record of server-style fields, with the stage also holding a list of
 * questions that have content and a sort value.
 */
package com.elsalix.babymo.app.android.uniapp.data;

import java.io.Serializable;
import java.util.List;

public class UniSearchFoodData implements Serializable {
    public SelectFoodTypeDTO selectFoodType;
    public String keyword;

    /**
     * Nested classes implement Serializable too, since Java serialization of the outer object
     * fails on any non-serializable field value.
     */
    public static class SelectFoodTypeDTO implements Serializable{
        public int id;
        public String title;
        public String icon;
        public int status;
        public String createdAt;
        public String updatedAt;
    }

    //====select stage

    public SelectStageDTO selectStage;

    public static class SelectStageDTO  implements Serializable{
        public int id;
        public String title;
        public String moa;
        public String target;
        public int staDays;
        public int endDays;
        public String desc;
        public String foodCount;
        public int days;
        public int status;
        public String createdAt;
        public String updatedAt;
        public List<QuestionsDTO> questions;

        public static class QuestionsDTO implements Serializable{
            public String content;
            public int sort;
        }
    }
}
