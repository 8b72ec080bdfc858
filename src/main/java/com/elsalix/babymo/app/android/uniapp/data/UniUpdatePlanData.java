/*
 * Serializable pair of a baby id and a plan date string.
 */
package com.elsalix.babymo.app.android.uniapp.data;

import java.io.Serializable;

public class UniUpdatePlanData implements Serializable {
    public int babyId;
    public String planDate;
}
