/*
 * Serializable holder for a stage change: type, success flag and stage id.
 */
package com.elsalix.babymo.app.android.uniapp.data;

import java.io.Serializable;

public class UniChangeStageData implements Serializable {
    public String type;
    public boolean success;
    public int stageId;
}
