/*
 * Holds the query for one page of posts: photo-only flag, label and baby id strings, keyword and
 * paging, all written under their JSON names. The transient fields hold local list state beside
 * the query, and neither Gson nor Java serialization writes them.
 */
package com.elsalix.babymo.app.android.module.growth.data;

import com.google.gson.annotations.SerializedName;
import com.elsalix.babymo.app.android.module.login.data.AccountData;

import java.io.Serializable;
import java.util.ArrayList;

public class GrowthPostData implements Serializable {
    @SerializedName("onlyPhoto")
    public boolean onlyPhoto = false;
    @SerializedName("labelIds")
    public String labelIds;
    @SerializedName("babyIds")
    public String  babyIds;
    @SerializedName("keyword")
    public String keyword;
    /**
     * Paging starts at page 1 with 20 items per page unless the caller changes these values.
     */
    @SerializedName("page")
    public int page = 1;
    @SerializedName("pageSize")
    public int pageSize = 20;

    public transient boolean isNoMoreData;
    public transient boolean isRequestEmpty;
    public transient int id;
    public transient int listPosition;
    public transient ArrayList<Integer> ids = new ArrayList<>();
    public transient AccountData.DataDTO.UserDTO.BabyDTO babyDTO;
    public transient TYPE type;

    public enum TYPE {
        NONE,
        ALL,
        ITEM,
    }
}
