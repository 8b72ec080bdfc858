/*
 * Holds one lazily built Room database, stored as log.db in the app cache directory, that backs
 * both the AppData and LogData tables and hands out their DAOs.
 */
package com.lib.data;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.lib.util.http.HttpUtil;

@Database(entities = {AppData.class, LogData.class}, exportSchema = false, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase db;

    public static String LOG_PATH;

    public abstract AppDataDao appDataDao();

    public abstract LogDataDao logDataDao();

    // Needs HttpUtil.context set before the first call; LOG_PATH stays null until this has run
    // once.
    public static AppDatabase getInstance() {
        if (db == null) {
            LOG_PATH = HttpUtil.context.getCacheDir().getAbsolutePath() + "/log.db";
            db = Room.databaseBuilder(HttpUtil.context,
                            AppDatabase.class, LOG_PATH)
                    .allowMainThreadQueries()   //允许在主线程查询数据
                    .build();
        }
        return db;
    }

    public static AppDatabase reset() {
        db = null;
        return getInstance();
    }

}
