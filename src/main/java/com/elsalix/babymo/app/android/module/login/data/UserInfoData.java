package com.elsalix.babymo.app.android.module.login.data;

import com.google.gson.annotations.SerializedName;
import com.elsalix.babymo.app.android.module.base.BaseData;

import java.io.Serializable;

/**
 * Response of getUserInfo: the code/msg envelope around the logged-in user, the same user shape
 * that AccountData carries under data.user.
 */
public class UserInfoData extends BaseData implements Serializable {
    @SerializedName("data")
    public AccountData.DataDTO.UserDTO data;
}
