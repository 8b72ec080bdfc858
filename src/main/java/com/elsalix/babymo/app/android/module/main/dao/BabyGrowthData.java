/*
 * Room entity for one row of baby_growth_data, with id as primary key and booleans stored as
 * integers.
 */
package com.elsalix.babymo.app.android.module.main.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "baby_growth_data")
public class BabyGrowthData {
    @PrimaryKey
    public int    id;
    public boolean completedQuestions;
    public int    days;
    public boolean canNotice;
    public long   showTime;
    public int    state;
}
