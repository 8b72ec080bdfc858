/*
 * Shared string identifiers and one int, all public static and not final, so any assignment
 * changes the value seen by every reader.
 */
package com.elsalix.babymo.app.android.util;

public class DAOUtil {
    public static String ACCOUNT = "account";
    public static String FIRST_TIME_TIP_CREATE_POST = "firstTipPost";
    public static String FIRST_TIME_TIP_CREATE_BABY = "firstTipCreateBaby";
    public static String FIRST_TIME_TIP_CREATE_GROUP = "firstTipCreateGroup";
    public static String FIRST_TIME_TIP_CREATE_PLAN = "firstTipCreatePlan";
    /**
     * Field name and string differ here; only the string value travels with the constant.
     */
    public static String OPEN_COUNT = "loginCount";
    public static String FIRST_OPEN_TIME = "firstOpenTime";
    public static String UNI_VERSION = "uni_version";
    public static String BABY_LIST = "babyList";
    public static String VERIFY_CODE_TIME = "verifyCodeTime";
    public static String HAS_POPUP_PRIVATE = "hasPopupPrivate";
    public static String FIRST_BABY_QUESTION = "firstQuestionBaby";
    /**
     * Holds 0 until something assigns it.
     */
    public static int FIRST_BABY_QUESTION_ID;



    public DAOUtil() {
    }
}
