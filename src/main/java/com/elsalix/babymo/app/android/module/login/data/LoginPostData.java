/*
 * Request body for logging in, either with a mobile number and SMS code or with a single code.
 * Fields no constructor sets stay null, and sessionId has to be set by the caller.
 */
package com.elsalix.babymo.app.android.module.login.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginPostData implements Serializable {
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("smsCode")
    public String smsCode;
    @SerializedName("sessionId")
    public String sessionId;
    @SerializedName("code")
    public String code;

    public LoginPostData(String mobile, String smsCode) {
        this.mobile = mobile;
        this.smsCode = smsCode;
    }

    public LoginPostData(String code) {
        this.code = code;
    }
}
