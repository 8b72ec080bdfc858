/*
 * Response envelope listing stages. Each stage carries a day range, descriptive texts including
 * expert advice, and a question list typed as List<?>, so nothing here fixes the elements' shape.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;
import java.util.List;

public class StageListData implements Serializable  {

    public int code;
    public String msg;
    public List<DataDTO> data;

    public static class DataDTO {

        public int staDays;
        public String createdAt;
        public String target;
        public String title;
        public String desc;
        public String expertAdvice;
        public String updatedAt;
        public int days;
        public int endDays;
        public int id;
        public int status;
        public String moa;
        public String foodCount;
        public List<?> questions;

    }
}
