/*
 * Decodes a label list response: status code, message and label entries, each with an owner id,
 * timestamps and a selection flag. No field has SerializedName, so Gson matches JSON keys by the
 * field names.
 */
package com.elsalix.babymo.app.android.module.growth.data;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class LabelData implements Serializable {
    public int code;
    public String msg;
    public List<DataDTO> data;

    public static class DataDTO implements Serializable {
        public int id;
        public String labelName;
        public int userId;
        public boolean isSelect;
        public String createdAt;
        public String updatedAt;

        /**
         * Equality covers id, userId, isSelect and labelName but not the timestamps. The same
         * label in its selected and unselected states therefore compares unequal, and flipping
         * isSelect changes its hash while it sits in a hash-based set.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            if(this == obj) {
                return true;
            }
            if(obj == null || getClass() != obj.getClass()) {
                return false;
            }
            DataDTO dataDTO = (DataDTO) obj;
            return id == dataDTO.id &&
                    userId == dataDTO.userId &&
                    isSelect == dataDTO.isSelect &&
                    Objects.equals(labelName, dataDTO.labelName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, labelName, userId, isSelect);
        }
    }
}
