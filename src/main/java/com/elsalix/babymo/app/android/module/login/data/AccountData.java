/*
 * Maps a login reply onto plain objects that Gson fills by the keys in @SerializedName. A code and
 * msg envelope wraps DataDTO, which holds the token, its expiry and a UserDTO; the user holds a
 * list of babies (each with remarks and a stage with questions) and a SetsDTO of settings. Every
 * class is Serializable, so the whole tree can pass through Java serialization as one object
 * graph. Each class defines field-by-field equals and hashCode that recurse into nested objects
 * and lists. DataDTO.isVip, BabyDTO.canFood and BabyDTO.replace add the only logic.
 */
package com.elsalix.babymo.app.android.module.login.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.lib.util.StringUtil;
import com.elsalix.babymo.app.android.module.recipe.RecipeModel;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class AccountData implements Serializable {
    /**
     * A plain int, so if the reply lacks this key Gson leaves it at 0 rather than null.
     */
    @SerializedName("code")
    public int code;
    /**
     * Null when the reply has no data or a JSON null; equals and hashCode accept that because
     * Objects.equals and Objects.hash treat null as a value.
     */
    @SerializedName("data")
    public DataDTO data;
    @SerializedName("msg")
    public String msg;

    @Override
    public String toString() {
        // String concatenation calls DataDTO.toString, which calls UserDTO.toString, so the result
        // is a dump of the whole tree, including token and mobile.
        return "AccountData{" +
                "code=" + code +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof means an instance of a subclass is never equal to a
        // plain AccountData, which keeps equals symmetric.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AccountData that = (AccountData) obj;
        // Objects.equals counts two nulls as equal, and for non-null data it calls DataDTO.equals,
        // so the comparison walks the nested tree.
        return code == that.code && Objects.equals(data, that.data) && Objects.equals(msg, that.msg);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, so equal objects hash the same. All fields
        // are public and mutable, so changing any of them, or anything nested, changes the hash of
        // an instance already stored in a HashSet or as a HashMap key.
        return Objects.hash(code, data, msg);
    }

    /**
     * Session payload of the reply: the token, its expiry value and the signed-in user.
     */
    public static class DataDTO implements Serializable {
        @SerializedName("expiresAt")
        public long expiresAt;
        @SerializedName("token")
        public String token;
        @SerializedName("user")
        public UserDTO user;

        @Override
        public String toString() {
            return "DataDTO{" +
                    "expiresAt=" + expiresAt +
                    ", token='" + token + '\'' +
                    ", user=" + user +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            DataDTO dataDTO = (DataDTO) obj;
            return expiresAt == dataDTO.expiresAt && Objects.equals(token, dataDTO.token) && Objects.equals(user, dataDTO.user);
        }

        @Override
        public int hashCode() {
            return Objects.hash(expiresAt, token, user);
        }

        /**
         * The checks run left to right and stop at the first false. A null user or a null or empty
         * vipExpAt gives false before any parsing, and the null test must come first or reading
         * user.vipExpAt would throw. Otherwise StringUtil.formatTimeLong turns the string into a
         * number that is compared with System.currentTimeMillis(). The result is true only while
         * that value is strictly later than now, so a value equal to the current millisecond gives
         * false. It is recomputed on each call and follows the device clock.
         */
        public boolean isVip() {
            return user != null && !TextUtils.isEmpty(user.vipExpAt) && StringUtil.formatTimeLong(user.vipExpAt) > System.currentTimeMillis();
        }


        /**
         * Profile of the signed-in account as sent in the reply.
         */
        public static class UserDTO implements Serializable {
            @SerializedName("avatar")
            public String avatar;
            @SerializedName("baby")
            public List<BabyDTO> baby;
            @SerializedName("birthDate")
            public String birthDate;
            @SerializedName("createdAt")
            public String createdAt;
            @SerializedName("id")
            public int id;
            @SerializedName("isBindWx")
            public boolean isBindWx;
            @SerializedName("isDel")
            public boolean isDel;
            @SerializedName("mobile")
            public String mobile;
            @SerializedName("sets")
            public SetsDTO sets;
            @SerializedName("sex")
            public int sex;
            @SerializedName("username")
            public String username;
            @SerializedName("vipExpAt")
            public String vipExpAt;

            @Override
            public String toString() {
                return "UserDTO{" +
                        "avatar='" + avatar + '\'' +
                        ", baby=" + baby +
                        ", birthDate='" + birthDate + '\'' +
                        ", createdAt='" + createdAt + '\'' +
                        ", id=" + id +
                        ", isBindWx=" + isBindWx +
                        ", isDel=" + isDel +
                        ", mobile='" + mobile + '\'' +
                        ", sets=" + sets +
                        ", sex=" + sex +
                        ", username='" + username + '\'' +
                        ", vipExpAt='" + vipExpAt + '\'' +
                        '}';
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                }
                if (obj == null || getClass() != obj.getClass()) {
                    return false;
                }
                UserDTO userDTO = (UserDTO) obj;
                // Compares all twelve fields: the primitives with == and the rest with
                // Objects.equals, so two null lists or two null sets count as equal.
                return id == userDTO.id && isBindWx == userDTO.isBindWx && isDel == userDTO.isDel && sex == userDTO.sex && Objects.equals(avatar, userDTO.avatar) && Objects.equals(baby, userDTO.baby) && Objects.equals(birthDate, userDTO.birthDate) && Objects.equals(createdAt, userDTO.createdAt) && Objects.equals(mobile, userDTO.mobile) && Objects.equals(sets, userDTO.sets) && Objects.equals(username, userDTO.username) && Objects.equals(vipExpAt, userDTO.vipExpAt);
            }

            @Override
            public int hashCode() {
                return Objects.hash(avatar, baby, birthDate, createdAt, id, isBindWx, isDel, mobile, sets, sex, username, vipExpAt);
            }

            public static class BabyDTO implements Serializable {
                @SerializedName("IsVip")
                public boolean IsVip;
                @SerializedName("avatar")
                public String avatar;
                @SerializedName("birthDate")
                public String birthDate;
                @SerializedName("completedQuestions")
                public boolean completedQuestions;
                @SerializedName("createdAt")
                public String createdAt;
                @SerializedName("days")
                public int days;
                @SerializedName("daysAge")
                public int daysAge;
                @SerializedName("groupId")
                public int groupId;
                @SerializedName("id")
                public int id;
                @SerializedName("isAdmin")
                public boolean isAdmin;
                @SerializedName("isCreator")
                public boolean isCreator;
                @SerializedName("monthsAge")
                public int monthsAge;
                @SerializedName("name")
                public String name;
                @SerializedName("questionsFail")
                public boolean questionsFail;
                @SerializedName("remark")
                public List<RemarkDTO> remark;
                @SerializedName("sex")
                public int sex;
                @SerializedName("stage")
                public StageDTO stage;
                @SerializedName("stageDays")
                public int stageDays;
                @SerializedName("stageId")
                public int stageId;
                @SerializedName("userId")
                public int userId;
                @SerializedName("yearsAge")
                public int yearsAge;

                /**
                 * The boundary is inclusive: when days equals RecipeModel.FOOD_DAY the result is
                 * true, and one day fewer gives false.
                 */
                public boolean canFood() {
                    return days >= RecipeModel.FOOD_DAY;
                }

                /**
                 * Overwrites this object in place, so any list or holder that references it sees
                 * the new values without being replaced. id is not copied and stays as it was, and
                 * neither are IsVip, daysAge, monthsAge, yearsAge or questionsFail. remark and
                 * stage are copied by reference, so afterwards both objects share the same list
                 * and StageDTO. A null argument throws NullPointerException on the first read.
                 */
                public void replace(BabyDTO data) {
                    this.avatar = data.avatar;
                    this.birthDate = data.birthDate;
                    this.createdAt = data.createdAt;
                    this.days = data.days;
                    this.groupId = data.groupId;
                    this.isAdmin = data.isAdmin;
                    this.isCreator = data.isCreator;
                    this.name = data.name;
                    this.stageDays = data.stageDays;
                    this.stageId = data.stageId;
                    this.userId = data.userId;
                    this.completedQuestions = data.completedQuestions;
                    this.remark = data.remark;
                    this.stage = data.stage;
                    this.sex = data.sex;
                }

                @Override
                public boolean equals(Object obj) {
                    if (this == obj) {
                        return true;
                    }
                    if (obj == null || getClass() != obj.getClass()) {
                        return false;
                    }
                    BabyDTO babyDTO = (BabyDTO) obj;
                    // Covers the same sixteen fields that hashCode hashes; remark is compared as a
                    // list of RemarkDTO, and stage through StageDTO.equals.
                    return days == babyDTO.days && groupId == babyDTO.groupId && id == babyDTO.id && isAdmin == babyDTO.isAdmin && isCreator == babyDTO.isCreator && sex == babyDTO.sex && stageDays == babyDTO.stageDays && stageId == babyDTO.stageId && userId == babyDTO.userId && completedQuestions == babyDTO.completedQuestions && Objects.equals(avatar, babyDTO.avatar) && Objects.equals(birthDate, babyDTO.birthDate) && Objects.equals(createdAt, babyDTO.createdAt) && Objects.equals(name, babyDTO.name) && Objects.equals(remark, babyDTO.remark) && Objects.equals(stage, babyDTO.stage);
                }

                @Override
                public int hashCode() {
                    return Objects.hash(avatar, birthDate, createdAt, days, groupId, id, isAdmin, isCreator, name, remark, sex, stage, stageDays, stageId, userId, completedQuestions);
                }

                /**
                 * One key/value pair of a baby's remarks; both parts are strings and may be null.
                 */
                public static class RemarkDTO implements Serializable {
                    @SerializedName("value")
                    public String value;
                    @SerializedName("key")
                    public String key;

                    @Override
                    public String toString() {
                        // The label printed for value is "val", not the field's own name.
                        return "RemarkDTO{" +
                                "val='" + value + '\'' +
                                ", key='" + key + '\'' +
                                '}';
                    }

                    @Override
                    public boolean equals(Object obj) {
                        if (this == obj) {
                            return true;
                        }
                        if (obj == null || getClass() != obj.getClass()) {
                            return false;
                        }
                        RemarkDTO remarkDTO = (RemarkDTO) obj;
                        return Objects.equals(value, remarkDTO.value) && Objects.equals(key, remarkDTO.key);
                    }

                    @Override
                    public int hashCode() {
                        return Objects.hash(value, key);
                    }
                }

                /**
                 * The stage the baby is in, with its text and its list of questions.
                 */
                public static class StageDTO implements Serializable {
                    @SerializedName("createdAt")
                    public String createdAt;
                    @SerializedName("days")
                    public int days;
                    @SerializedName("desc")
                    public String desc;
                    @SerializedName("endDays")
                    public int endDays;
                    @SerializedName("endMonths")
                    public int endMonths;
                    @SerializedName("id")
                    public int id;
                    @SerializedName("foodCount")
                    public String foodCount;
                    @SerializedName("moa")
                    public String moa;
                    @SerializedName("questions")
                    public List<QuestionsDTO> questions;
                    @SerializedName("staDays")
                    public int staDays;
                    @SerializedName("status")
                    public int status;
                    @SerializedName("target")
                    public String target;
                    @SerializedName("title")
                    public String title;
                    @SerializedName("expertAdvice")
                    public String expertAdvice;

                    @Override
                    public String toString() {
                        return "StageDTO{" +
                                "createdAt='" + createdAt + '\'' +
                                ", days=" + days +
                                ", desc='" + desc + '\'' +
                                ", endDays=" + endDays +
                                ", foodCount='" + foodCount + '\'' +
                                ", id=" + id +
                                ", moa='" + moa + '\'' +
                                ", questions=" + questions +
                                ", staDays=" + staDays +
                                ", status=" + status +
                                ", target='" + target + '\'' +
                                ", title='" + title + '\'' +
                                '}';
                    }

                    @Override
                    public boolean equals(Object obj) {
                        if (this == obj) {
                            return true;
                        }
                        if (obj == null || getClass() != obj.getClass()) {
                            return false;
                        }
                        StageDTO stageDTO = (StageDTO) obj;
                        // questions is compared as a list, in order, through QuestionsDTO.equals.
                        return days == stageDTO.days && endDays == stageDTO.endDays && id == stageDTO.id && staDays == stageDTO.staDays && status == stageDTO.status && Objects.equals(createdAt, stageDTO.createdAt) && Objects.equals(desc, stageDTO.desc) && Objects.equals(foodCount, stageDTO.foodCount) && Objects.equals(moa, stageDTO.moa) && Objects.equals(questions, stageDTO.questions) && Objects.equals(target, stageDTO.target) && Objects.equals(title, stageDTO.title) && Objects.equals(expertAdvice, stageDTO.expertAdvice);
                    }

                    @Override
                    public int hashCode() {
                        return Objects.hash(createdAt, days, desc, endDays, foodCount, id, moa, questions, staDays, status, target, title, expertAdvice);
                    }

                    /**
                     * One question of a stage: its text and an int sort value, both part of
                     * equality.
                     */
                    public static class QuestionsDTO implements Serializable {
                        @SerializedName("content")
                        public String content;
                        @SerializedName("sort")
                        public int sort;

                        @Override
                        public String toString() {
                            return "QuestionsDTO{" +
                                    "content='" + content + '\'' +
                                    ", sort=" + sort +
                                    '}';
                        }

                        @Override
                        public boolean equals(Object obj) {
                            if (this == obj) {
                                return true;
                            }
                            if (obj == null || getClass() != obj.getClass()) {
                                return false;
                            }
                            QuestionsDTO that = (QuestionsDTO) obj;
                            return sort == that.sort && Objects.equals(content, that.content);
                        }

                        @Override
                        public int hashCode() {
                            return Objects.hash(content, sort);
                        }
                    }
                }
            }

            /**
             * User settings, mostly on/off flags; any boolean missing from the reply stays false.
             */
            public static class SetsDTO implements Serializable {
                @SerializedName("autoFillFoodPlan")
                public boolean autoFillFoodPlan;
                @SerializedName("createBabyNotice")
                public boolean createBabyNotice;
                @SerializedName("createdAt")
                public String createdAt;
                @SerializedName("food")
                public boolean food;
                @SerializedName("id")
                public int id;
                @SerializedName("language")
                public String language;
                @SerializedName("notDisturb")
                public boolean notDisturb;
                @SerializedName("notice")
                public boolean notice;
                @SerializedName("post")
                public boolean post;
                @SerializedName("postLayout")
                public int postLayout;
                @SerializedName("saveFileNotice")
                public boolean saveFileNotice;
                @SerializedName("shake")
                public boolean shake;
                @SerializedName("shop")
                public boolean shop;
                @SerializedName("showExampleA")
                public boolean showExampleA;
                @SerializedName("showExampleB")
                public boolean showExampleB;
                @SerializedName("showExampleC")
                public boolean showExampleC;
                @SerializedName("showExampleD")
                public boolean showExampleD;
                @SerializedName("sound")
                public boolean sound;
                @SerializedName("update")
                public boolean update;
                @SerializedName("updateFoodNotice")
                public boolean updateFoodNotice;
                @SerializedName("userId")
                public int userId;
                @SerializedName("wifiUpDown")
                public boolean wifiUpDown;

                @Override
                public String toString() {
                    return "SetsDTO{" +
                            "autoFillFoodPlan=" + autoFillFoodPlan +
                            ", createBabyNotice=" + createBabyNotice +
                            ", createdAt='" + createdAt + '\'' +
                            ", food=" + food +
                            ", id=" + id +
                            ", language='" + language + '\'' +
                            ", notDisturb=" + notDisturb +
                            ", post=" + post +
                            ", postLayout=" + postLayout +
                            ", saveFileNotice=" + saveFileNotice +
                            ", shake=" + shake +
                            ", shop=" + shop +
                            ", sound=" + sound +
                            ", update=" + update +
                            ", updateFoodNotice=" + updateFoodNotice +
                            ", userId=" + userId +
                            ", wifiUpDown=" + wifiUpDown +
                            '}';
                }

                @Override
                public boolean equals(Object obj) {
                    if (this == obj) {
                        return true;
                    }
                    if (obj == null || getClass() != obj.getClass()) {
                        return false;
                    }
                    SetsDTO setsDTO = (SetsDTO) obj;
                    // Covers the same fields as hashCode; createdAt and language go through
                    // Objects.equals, so nulls compare equal.
                    return autoFillFoodPlan == setsDTO.autoFillFoodPlan && createBabyNotice == setsDTO.createBabyNotice && food == setsDTO.food && id == setsDTO.id && notDisturb == setsDTO.notDisturb && post == setsDTO.post && postLayout == setsDTO.postLayout && saveFileNotice == setsDTO.saveFileNotice && shake == setsDTO.shake && shop == setsDTO.shop && sound == setsDTO.sound && update == setsDTO.update && updateFoodNotice == setsDTO.updateFoodNotice && userId == setsDTO.userId && wifiUpDown == setsDTO.wifiUpDown && showExampleA == setsDTO.showExampleA && showExampleB == setsDTO.showExampleB && showExampleC == setsDTO.showExampleC && Objects.equals(createdAt, setsDTO.createdAt) && Objects.equals(language, setsDTO.language);
                }

                @Override
                public int hashCode() {
                    return Objects.hash(autoFillFoodPlan, createBabyNotice, createdAt, food, id, language, notDisturb, post, postLayout, saveFileNotice, shake, shop, sound, update, updateFoodNotice, userId, wifiUpDown, showExampleA, showExampleB, showExampleC);
                }
            }
        }
    }
}
