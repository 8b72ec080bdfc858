/*
 * Reads baby_growth_data rows, all of them or one by id, and inserts or deletes single rows,
 * either directly or as observable LiveData.
 */
package com.elsalix.babymo.app.android.module.main.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface BabyGrowthDao {

    @Query("SELECT * FROM baby_growth_data")
    List<BabyGrowthData> getAppDataList();

    /**
     * Gives null when no row has that id.
     */
    @Query("SELECT * FROM baby_growth_data WHERE id = :id")
    BabyGrowthData getAppDataById(int id);

    /**
     * The LiveData runs the query again whenever baby_growth_data changes.
     */
    @Query("SELECT * FROM baby_growth_data WHERE id = :id")
    LiveData<BabyGrowthData> getAppLiveDataById(int id);

    /**
     * A row whose id already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAppData(BabyGrowthData appData);

    /**
     * Rows are matched by the primary key id.
     */
    @Delete
    void deleteAppData(BabyGrowthData appData);

}
