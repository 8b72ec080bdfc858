package com.lib.data;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the app_data key/value table; the value is kept as text (see AppDataDao).
 */
@Entity(tableName = "app_data")
public class AppData {
    @PrimaryKey
    @NonNull
    private String id;
    private String value;

    public AppData(@NonNull String id, String value) {
        this.id = id;
        this.value = value;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
