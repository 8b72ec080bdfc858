// Stand-in for the DCloud uni-app SDK: error messages plugins report.
package io.dcloud.common.constant;

public class DOMException {
    public static final String MSG_GET_TOKEN_ERROR = "Failed to get the token";
    public static final String MSG_USER_CANCEL = "The user cancelled";
}
