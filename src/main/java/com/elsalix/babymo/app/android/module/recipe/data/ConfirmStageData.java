/*
 * Response envelope that reuses the account module's baby type as its payload, next to a status
 * code and message.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import com.elsalix.babymo.app.android.module.login.data.AccountData;

import java.io.Serializable;

public class ConfirmStageData implements Serializable  {

    public int code;
    public AccountData.DataDTO.UserDTO.BabyDTO data;
    public String msg;

}
