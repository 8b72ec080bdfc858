/*
 * Reply that returns a list of babies, reusing AccountData's BabyDTO, so both replies share one
 * baby type and its equality rules.
 */
package com.elsalix.babymo.app.android.module.login.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class BabyListData implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public List<AccountData.DataDTO.UserDTO.BabyDTO> data;
    @SerializedName("msg")
    public String msg;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BabyListData that = (BabyListData) obj;
        // For a String, Objects.deepEquals behaves like Objects.equals; data is compared element
        // by element, in order.
        return code == that.code && Objects.equals(data, that.data) && Objects.deepEquals(msg, that.msg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, data, msg);
    }
}
