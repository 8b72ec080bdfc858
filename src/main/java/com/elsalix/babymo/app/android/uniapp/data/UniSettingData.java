/*
 * Serializable pair of a setting key and its boolean value.
 */
package com.elsalix.babymo.app.android.uniapp.data;

import java.io.Serializable;

public class UniSettingData implements Serializable {
    public boolean value;
    public String key;
}
