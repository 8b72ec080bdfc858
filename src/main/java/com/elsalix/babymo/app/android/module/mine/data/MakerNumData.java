/*
 * Holds a response with a code, a message and a data object of nine int count fields, one per kind
 * of item, such as cart, notice and unpaid.
 */
package com.elsalix.babymo.app.android.module.mine.data;

public class MakerNumData {

    public int code;
    public String msg;
    public DataDTO data;

    public static class DataDTO {

        public int postMsgNum;
        public int cancelNum;
        public int returnsNum;
        public int notShippedNum;
        public int notReceivedNum;
        public int completedNum;
        public int noticeNum;
        public int cartNum;
        public int notPaidNum;
    }
}
