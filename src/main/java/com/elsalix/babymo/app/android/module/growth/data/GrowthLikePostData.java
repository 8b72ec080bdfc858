/*
 * Bundles a like request on a post: post id, symbol and type, plus a callback. The listener is
 * transient, so Java serialization and Gson both skip it.
 */
package com.elsalix.babymo.app.android.module.growth.data;

import com.elsalix.babymo.app.android.module.base.BaseData;

import java.io.Serializable;

public class GrowthLikePostData implements Serializable {
    public Integer postId;
    public String symbol;
    public Integer type;
    public transient BaseData.Listener listener;

    public GrowthLikePostData (Integer postId, String symbol, Integer type, BaseData.Listener listener) {
        this.postId = postId;
        this.symbol = symbol;
        this.type = type;
        this.listener = listener;
    }
}
