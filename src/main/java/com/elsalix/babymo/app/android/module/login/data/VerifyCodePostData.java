/*
 * Request body asking for a verification code for a mobile number.
 */
package com.elsalix.babymo.app.android.module.login.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyCodePostData implements Serializable {
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("phoneCode")
    public String phoneCode = "86";

    public VerifyCodePostData(String mobile) {
        this.mobile = mobile;
    }
}
