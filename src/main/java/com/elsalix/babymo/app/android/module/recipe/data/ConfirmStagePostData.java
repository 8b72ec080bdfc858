/*
 * Request body pairing a record id with a stage id, both set once through the constructor.
 */
package com.elsalix.babymo.app.android.module.recipe.data;

import java.io.Serializable;

public class ConfirmStagePostData implements Serializable {

    public int id;

    public int stageId;

    public ConfirmStagePostData(int id, int stageId) {
        this.id = id;
        this.stageId = stageId;
    }
}
