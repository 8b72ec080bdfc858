/*
 * Room queries for the log_data table, which LogManager uses to append, count and trim log rows.
 */
package com.lib.data;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LogDataDao {
    @Query("SELECT * FROM log_data")
    List<LogData> getAppDataList();

    @Query("SELECT COUNT(*) from log_data")
    long getCount();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertAppData(LogData appData);

    @Delete
    void deleteAppData(LogData appData);

    @Query("DELETE FROM log_data")
    void deleteAll();

    /**
     * Removes every row whose id is strictly below rowid; passing 101 leaves rows 101 and above.
     */
    @Query("DELETE FROM log_data where id <:rowid ")
    void deleteByRowId(long rowid);
}
