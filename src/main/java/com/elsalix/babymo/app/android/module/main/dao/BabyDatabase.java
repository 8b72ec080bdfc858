/*
 * Lazily builds a single Room database named "database-baby" that holds the baby_growth_data
 * table. It is built from HttpUtil.context, so that context must be set before the first
 * getInstance call, and queries are allowed on the main thread.
 */
package com.elsalix.babymo.app.android.module.main.dao;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lib.util.http.HttpUtil;

@Database(entities = {BabyGrowthData.class}, version = 1, exportSchema = false)
public abstract class BabyDatabase extends RoomDatabase {
    public abstract BabyGrowthDao appDataDao();

    private static BabyDatabase db;

    public static BabyDatabase getInstance() {
        if (db == null) {
            db = Room.databaseBuilder(HttpUtil.context, BabyDatabase.class, "database-baby").allowMainThreadQueries().build();
        }
        return db;
    }

}
