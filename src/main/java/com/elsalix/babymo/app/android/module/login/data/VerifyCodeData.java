/*
 * Reply to a verification-code request: the BaseData envelope plus an SmsCode string and a mobile
 * field.
 */
package com.elsalix.babymo.app.android.module.login.data;

import com.google.gson.annotations.SerializedName;
import com.elsalix.babymo.app.android.module.base.BaseData;

import java.io.Serializable;

public class VerifyCodeData extends BaseData implements Serializable {

    /**
     * data : {"SmsCode":""}
     */
    @SerializedName("data")
    public DataDTO data;
    public String mobile;

    public static class DataDTO implements Serializable {
        @SerializedName("SmsCode")
        public String smsCode;
    }
}
