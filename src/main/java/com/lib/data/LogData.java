/*
 * Holds one log entry that Room maps to a log_data row, with fields matching the column names. The
 * constructor sets key and value and stamps the current local time. id and the ten optional tags
 * come later through setters. key and value have no setters, so they can change only through the
 * constructor.
 */
package com.lib.data;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the log_data table. An id of 0 lets SQLite assign the next id on insert.
 */
@Entity(tableName = "log_data")
public class LogData {
    /**
     * Primitive long, so a new object starts at 0 and Room has SQLite assign the key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * Zero-padded fields run from year down to second, so two stamps in this format compare as
     * strings in time order.
     */
    private String time;
    private String key;
    private String value;
    /**
     * tag1 to tag10 stay null until their setters are called, and they map to nullable TEXT
     * columns.
     */
    private String tag1;
    private String tag2;
    private String tag3;
    private String tag4;
    private String tag5;
    private String tag6;
    private String tag7;
    private String tag8;
    private String tag9;
    private String tag10;

    /**
     * Stamps time with the current local time, "yyyy-MM-dd HH:mm:ss".
     */
    public LogData(String key, String value) {
        this.key = key;
        this.value = value;
        // A new formatter is made per object, so no SimpleDateFormat instance is shared between
        // threads. Time uses the device's default zone.
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public long getId() {
        return id;
    }

    /**
     * A nonzero id set before insert becomes the row's key instead of a generated one.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    /**
     * Replaces the constructor's stamp; the new value's format is not checked.
     */
    public void setTime(String time) {
        this.time = time;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public String getTag4() {
        return tag4;
    }

    public void setTag4(String tag4) {
        this.tag4 = tag4;
    }

    public String getTag5() {
        return tag5;
    }

    public void setTag5(String tag5) {
        this.tag5 = tag5;
    }

    public String getTag6() {
        return tag6;
    }

    public void setTag6(String tag6) {
        this.tag6 = tag6;
    }

    public String getTag7() {
        return tag7;
    }

    public void setTag7(String tag7) {
        this.tag7 = tag7;
    }

    public String getTag8() {
        return tag8;
    }

    public void setTag8(String tag8) {
        this.tag8 = tag8;
    }

    public String getTag9() {
        return tag9;
    }

    public void setTag9(String tag9) {
        this.tag9 = tag9;
    }

    public String getTag10() {
        return tag10;
    }

    public void setTag10(String tag10) {
        this.tag10 = tag10;
    }
}
