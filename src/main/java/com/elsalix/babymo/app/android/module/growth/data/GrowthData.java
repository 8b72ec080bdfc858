/*
 * Models a paged post-list response as Gson decodes it: a status code, a message, a list of post
 * entries and an attached label list. Each post entry nests the babies it concerns, its publisher
 * and its labels, and every type implements Serializable, so the whole tree can be written with
 * Java serialization. Only the label type defines value equality, so two separately decoded labels
 * with the same id and name compare equal and hash alike in sets or contains checks.
 */
package com.elsalix.babymo.app.android.module.growth.data;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class GrowthData implements Serializable {

    public int code;
    public String msg;

    public List<DataDTO> data;

    /**
     * This field has no SerializedName, so under Gson's default naming it is read from a JSON key
     * spelled exactly like the field.
     */
    public LabelData labelData;

    public static class DataDTO implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("babys")
        public List<BabysDTO> babys;
        @SerializedName("mood")
        public String mood;
        @SerializedName("photos")
        public List<String> photos;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("publisher")
        public PublisherDTO publisher;
        @SerializedName("updatedAt")
        public String updatedAt;
        @SerializedName("userId")
        public int userId;
        @SerializedName("content")
        public String content;
        @SerializedName("title")
        public String title;
        @SerializedName("commentNum")
        public int commentNum;
        /**
         * With a wildcard element type, Gson fills this list with its generic values (maps,
         * strings, numbers) rather than a specific class.
         */
        @SerializedName("commentList")
        public List<?> commentList;
        @SerializedName("labels")
        public List<LabelDTO> labels;
        @SerializedName("isLikeEd")
        public boolean isLikeEd;
        @SerializedName("likeEdSymbol")
        public String likeEdSymbol;
        @SerializedName("likeNum")
        public int likeNum;

        public static class BabysDTO implements Serializable {
            @SerializedName("id")
            public int id;
            @SerializedName("userId")
            public int userId;
            @SerializedName("name")
            public String name;
            @SerializedName("avatar")
            public String avatar;
            @SerializedName("birthDate")
            public String birthDate;
            @SerializedName("days")
            public int days;
            /**
             * Like commentList, the wildcard type leaves each element as a generic Gson value.
             */
            @SerializedName("remark")
            public List<?> remark;
            @SerializedName("createdAt")
            public String createdAt;
            @SerializedName("updatedAt")
            public String updatedAt;
            @SerializedName("stageId")
            public int stageId;
            @SerializedName("stageDays")
            public int stageDays;
            @SerializedName("sex")
            public int sex;
            @SerializedName("isCreator")
            public boolean isCreator;
            @SerializedName("isAdmin")
            public boolean isAdmin;
        }

        public static class PublisherDTO implements Serializable {
            @SerializedName("id")
            public int id;
            @SerializedName("username")
            public String username;
            @SerializedName("avatar")
            public String avatar;
        }

        public static class LabelDTO implements Serializable {
            @SerializedName("id")
            public int id;
            @SerializedName("labelName")
            public String labelName;

            /**
             * Labels are equal when both id and labelName match, and two null names count as
             * equal. The exact class comparison means a subclass instance never equals a plain
             * LabelDTO.
             */
            @Override
            public boolean equals(@Nullable Object obj) {
                if(this == obj) {
                    return true;
                }
                if(obj == null || getClass() != obj.getClass()) {
                    return false;
                }
                LabelDTO labelDTO = (LabelDTO) obj;
                return id == labelDTO.id &&
                        Objects.equals(labelName, labelDTO.labelName);
            }

            @Override
            public int hashCode() {
                // Hashes the same two fields that equals compares, so equal labels always produce
                // the same hash; the field order here does not affect that.
                return Objects.hash(labelName, id);
            }
        }

    }
}
