/*
 * Plain Serializable holder for a response with a status code, a message and a list of allergy
 * records. Each record links a baby to one food material, and each material carries a nested
 * format object. It has no logic; all fields are public and are filled from outside.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;
import java.util.List;

public class AllergyData implements Serializable  {

    public int code;
    public String msg;
    public List<DataDTO> data;

    /**
     * Java serialization of the envelope walks into every list element, so each nested holder also
     * implements Serializable; a nested type without it would make writing the envelope throw
     * NotSerializableException.
     */
    public static class DataDTO implements Serializable {

        public int materialId;
        public int babyId;
        public boolean isHasAllergyHistory;
        public String createdAt;
        public int id;
        public MaterialDTO material;
        public Object recordList;
        public int level;
        public int stageId;
        public int userId;
        public String updatedAt;
        public int status;

        public static class MaterialDTO implements Serializable {

            public int typeId;
            public FmtDTO fmt;
            public String name;
            public int id;
            public int quantity;
            public int status;
            public String createdAt;
            public String unit;
            public String updatedAt;

            public static class FmtDTO implements Serializable {

                public int status;
                public String updatedAt;
                public boolean isPropose;
                public String name;
                public int id;
                public String color;
                public String createdAt;
            }
        }
    }
}
