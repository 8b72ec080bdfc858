/*
 * Request body filtering materials by a format id and a keyword string, both set once through the
 * constructor. Either may be null, since both are reference types.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;

public class MaterialListPostData implements Serializable {

    public Integer fmtId;

    public String keywords;


    public MaterialListPostData(Integer fmtId, String keywords) {

        this.fmtId = fmtId;
        this.keywords = keywords;

    }
}
